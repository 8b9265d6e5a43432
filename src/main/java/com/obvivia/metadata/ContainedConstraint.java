package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * Represents a constraint imposing a restriction in terms of other constraints.
 */
public class ContainedConstraint extends Constraints {

    protected TypeInfoRef mTypeInfoRef;

    /**
     * Creates a new instance for the specified {@link TypeInfo}.
     *
     * @param typeInfoRef static metadata describing the intput type.
     */
    public ContainedConstraint(TypeInfoRef typeInfoRef) {
        // The type is held by reference and resolved only when getTypeInfo is called, so it may be
        // defined later.
        mTypeInfoRef = typeInfoRef;
    }

    /**
     * Returns the static metadata of the input type.
     *
     * @return reference to the static metadata of the input type.
     * @throws MetadataException if metadata cannot be retrieved.
     */
    public TypeInfo getTypeInfo() throws MetadataException {
        return mTypeInfoRef.getTypeInfo();
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        // Double dispatch: the checker selects its predicate for this concrete constraint class.
        return checker.getPredicate(this);
    }
}
