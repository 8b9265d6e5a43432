package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A size constraint, such as IA5String (SIZE (1..32)). The constraints it holds apply to the size
 * of the value (the number of characters, octets, bits or elements) taken as an INTEGER.
 */
public class SizeConstraint extends Constraints {

    protected Constraints mConstraints;

    /**
     * Creates a new instance.
     *
     * @param constraints the constraints on the size, for example a {@link ValueRangeConstraint}
     *                    whose bounds are INTEGER values.
     */
    public SizeConstraint(Constraints constraints) {
        mConstraints = constraints;
    }

    /**
     * Returns the constraints that the size must meet.
     */
    public Constraints getConstraints() {
        return mConstraints;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
