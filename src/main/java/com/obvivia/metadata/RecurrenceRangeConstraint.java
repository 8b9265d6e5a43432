package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A recurrence range constraint on a recurring interval: the bounds hold the permitted numbers of
 * recurrences as INTEGER values.
 */
public class RecurrenceRangeConstraint extends Constraints {

    protected AbstractBounds mBounds;

    /**
     * Creates a new instance.
     *
     * @param bounds the lower and upper end of the range; null for no limit at all.
     */
    public RecurrenceRangeConstraint(AbstractBounds bounds) {
        mBounds = bounds;
    }

    public AbstractBounds getBounds() {
        return mBounds;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
