package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A value range constraint, such as INTEGER (0..65535). The bounds hold values of the constrained
 * type; a value is compared with them through com.obvivia.asn1.Comparable.
 */
public class ValueRangeConstraint extends Constraints {

    protected AbstractBounds mBounds;

    /**
     * Creates a new instance.
     *
     * @param bounds the lower and upper end of the range; null for no limit at all.
     */
    public ValueRangeConstraint(AbstractBounds bounds) {
        mBounds = bounds;
    }

    public AbstractBounds getBounds() {
        return mBounds;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
