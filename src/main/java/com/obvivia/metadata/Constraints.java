package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * Base of every constraint description a {@link TypeInfo} carries. The checker asks the
 * constraint for its predicate, and the constraint answers with the overload of
 * {@link ConstraintChecker#getPredicate} for its own class (double dispatch).
 */
public abstract class Constraints {

    /**
     * Returns the predicate that checks a value against this constraint.
     *
     * @param checker the checker that runs the check.
     * @return the predicate the checker has for this kind of constraint.
     */
    public abstract ConstraintPredicate getPredicate(ConstraintChecker checker);
}
