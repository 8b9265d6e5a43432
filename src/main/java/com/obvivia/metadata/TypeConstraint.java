/*
 * A constraint that names a type, resolved through a TypeInfoRef when first requested, and that
 * passes itself to a ConstraintChecker to obtain its predicate.
 */
package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

public class TypeConstraint extends Constraints {

    protected TypeInfoRef mTypeInfoRef;

    public TypeConstraint(TypeInfoRef typeInfoRef) {
        mTypeInfoRef = typeInfoRef;
    }

    public TypeInfo getTypeInfo() throws ClassNotFoundException,
            MetadataException {
        return mTypeInfoRef.getTypeInfo();
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
