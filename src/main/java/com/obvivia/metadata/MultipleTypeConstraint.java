package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A multiple type constraint (WITH COMPONENTS) on a SEQUENCE, SET, CHOICE or time type. In a full
 * specification, WITH COMPONENTS { a, b }, an OPTIONAL component that is not listed must be
 * absent (for a CHOICE, an alternative not listed must not be chosen); in a partial one, WITH
 * COMPONENTS { ..., a }, components not listed are not constrained.
 */
public class MultipleTypeConstraint extends Constraints {

    protected InnerTypeConstraint[] mInnerTypeConstraints;
    protected boolean mIsFullMultiType;

    /**
     * Creates a new instance.
     *
     * @param innerTypeConstraints the constraints of the components listed.
     * @param isFullMultiType      true for a full specification, false for a partial one.
     */
    public MultipleTypeConstraint(InnerTypeConstraint[] innerTypeConstraints, boolean isFullMultiType) {
        mInnerTypeConstraints = innerTypeConstraints;
        mIsFullMultiType = isFullMultiType;
    }

    public InnerTypeConstraint[] getInnerTypeConstraints() {
        return mInnerTypeConstraints;
    }

    public boolean isFullMultiType() {
        return mIsFullMultiType;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
