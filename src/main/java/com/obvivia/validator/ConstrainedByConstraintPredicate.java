package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;

/**
 * Predicate of a user-defined constraint (CONSTRAINED BY). Its meaning is stated outside ASN.1,
 * so nothing can be checked and every value passes.
 */
class ConstrainedByConstraintPredicate extends ConstraintPredicate
{
    static ConstraintPredicate c_predicate = new ConstrainedByConstraintPredicate();

    boolean checkPredicate(ConstraintChecker checker, AbstractData data,
	    TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException
    {
	return true;
    }
}
