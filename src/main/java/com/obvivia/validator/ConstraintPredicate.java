package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;

/**
 * Base of the constraint predicates: each checks a value against one kind of constraint
 * description. {@link ConstraintChecker} keeps one shared instance of each (its
 * <code>c_predicate</code>) and selects it through the constraint's
 * {@link Constraints#getPredicate(ConstraintChecker)}, so a predicate keeps no state of its own.
 */
public abstract class ConstraintPredicate
{
    /**
     * Checks a value against a constraint.
     * @param checker the checker running the check
     * @param data the value to check (null for an absent component)
     * @param typeInfo the type information of the value
     * @param constraints the constraint, of the kind this predicate checks
     * @return <code>true</code> if the value meets the constraint
     * @throws ConstraintCheckerException if the value does not meet the constraint
     */
    abstract boolean checkPredicate(ConstraintChecker checker, AbstractData data,
	    TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException;
}
