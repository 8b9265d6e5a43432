package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * Stands for the constraints of another type, named by its class. The type is resolved only when
 * the constraints are first requested, so it may be defined after this reference is created (a
 * recursive type, for example).
 */
public class ConstraintsRef extends Constraints {

    protected TypeInfoRef mTypeInfoRef;

    /**
     * Creates a new instance for the type of the specified class.
     *
     * @param typeName name of the class of the type whose constraints are meant.
     */
    public ConstraintsRef(QName typeName) {
        mTypeInfoRef = new TypeInfoRef(typeName);
    }

    /**
     * Returns the constraints of the referenced type.
     *
     * @return the constraints of the referenced type, null if it has none.
     * @throws MetadataException if the type cannot be loaded.
     */
    public Constraints getConstraints() throws MetadataException {
        return mTypeInfoRef.getTypeInfo().getConstraints();
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
