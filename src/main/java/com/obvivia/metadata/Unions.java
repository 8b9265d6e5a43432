package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * The union of several constraints (A | B | C): a value must meet at least one of them.
 */
public class Unions extends Constraints {

    protected Constraints[] mOperands;

    public Unions(Constraints[] operands) {
        mOperands = operands;
    }

    public Constraints[] getOperands() {
        return mOperands;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
