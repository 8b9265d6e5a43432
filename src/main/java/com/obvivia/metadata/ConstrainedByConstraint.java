package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A user-defined constraint (CONSTRAINED BY, X.682 clause 9). Its meaning is stated outside ASN.1
 * (in comments or in the application), so the checker cannot test it and admits every value.
 */
public class ConstrainedByConstraint extends Constraints {

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
