package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A duration range constraint on a DURATION or an ISO 8601 time type, such as DURATION (PT1M..PT1H).
 * The bounds hold values of the constrained type.
 */
public class DurationRangeConstraint extends Constraints {

    protected AbstractBounds mBounds;

    /**
     * Creates a new instance.
     *
     * @param bounds the lower and upper end of the range; null for no limit at all.
     */
    public DurationRangeConstraint(AbstractBounds bounds) {
        mBounds = bounds;
    }

    public AbstractBounds getBounds() {
        return mBounds;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
