package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * Constraints applied one after another to the same type, as in INTEGER (0..100) (1..10) or a
 * subtype of a constrained type: a value must meet each of them in turn.
 */
public class CompoundConstraint extends Constraints {

    protected Constraints[] mConstraints;

    /**
     * Creates a new instance.
     *
     * @param constraints the constraints in the order they are applied.
     */
    public CompoundConstraint(Constraints[] constraints) {
        mConstraints = constraints;
    }

    public Constraints[] getConstraints() {
        return mConstraints;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
