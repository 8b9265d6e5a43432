package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * The intersection of several constraints (A ^ B ^ C): a value must meet every one of them.
 */
public class Intersections extends Constraints {

    protected Constraints[] mOperands;

    public Intersections(Constraints[] operands) {
        mOperands = operands;
    }

    public Constraints[] getOperands() {
        return mOperands;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
