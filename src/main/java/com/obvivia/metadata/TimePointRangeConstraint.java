package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A time point range constraint on a time type, such as DATE ("2000-01-01".."2099-12-31"). The
 * bounds hold values of the constrained type.
 */
public class TimePointRangeConstraint extends Constraints {

    protected AbstractBounds mBounds;

    /**
     * Creates a new instance.
     *
     * @param bounds the lower and upper end of the range; null for no limit at all.
     */
    public TimePointRangeConstraint(AbstractBounds bounds) {
        mBounds = bounds;
    }

    public AbstractBounds getBounds() {
        return mBounds;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
