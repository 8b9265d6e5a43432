package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.CompoundConstraint;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;

/**
 * Checks a value against constraints applied one after another: it must meet each of them, and
 * the first one it fails reports the error.
 */
class CompoundConstraintPredicate extends ConstraintPredicate
{
    static ConstraintPredicate c_predicate = new CompoundConstraintPredicate();

    boolean checkPredicate(ConstraintChecker checker, AbstractData data,
	    TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException
    {
	Constraints[] parts = ((CompoundConstraint)constraints).getConstraints();

	if (parts == null)
	    return true;

	for (Constraints c : parts)
	{
	    // A missing entry places no restriction.
	    if (c != null &&
		!checker.predicate(c).checkPredicate(checker, data, typeInfo, c))
		return false;
	}
	return true;
    }
}
