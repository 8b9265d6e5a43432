package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * An inner subtype constraint on the elements of a SEQUENCE OF or SET OF (WITH COMPONENT). The
 * constraints it holds apply to every element.
 */
public class SingleTypeConstraint extends Constraints {

    protected Constraints mConstraints;

    /**
     * Creates a new instance.
     *
     * @param constraints the constraints every element must meet.
     */
    public SingleTypeConstraint(Constraints constraints) {
        mConstraints = constraints;
    }

    /**
     * Returns the constraints every element must meet.
     */
    public Constraints getConstraints() {
        return mConstraints;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
