package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;
import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A single value constraint, such as INTEGER (5): the value must equal the one given.
 */
public class SingleValueConstraint extends Constraints {

    protected AbstractData mValue;

    /**
     * Creates a new instance.
     *
     * @param value the only value permitted, of the constrained type.
     */
    public SingleValueConstraint(AbstractData value) {
        mValue = value;
    }

    public AbstractData getValue() {
        return mValue;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
