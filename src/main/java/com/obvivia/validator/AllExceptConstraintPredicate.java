/*
 * Checks an all-except constraint by inverting its operand. A null operand passes, and the value
 * passes when the operand's predicate throws ConstraintCheckerException.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.AllExcept;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 *  _AllExceptConstraintPredicate
 *
 **/ 
public class AllExceptConstraintPredicate extends ConstraintPredicate
{
    static ConstraintPredicate c_predicate = new AllExceptConstraintPredicate();

    public boolean checkPredicate (ConstraintChecker cc, AbstractData data, TypeInfo type, Constraints constraints)
	throws ConstraintCheckerException
    {
	AllExcept allExcept = (AllExcept) constraints;
	Constraints alternative = allExcept.getOperand();
	if(alternative == null) return true;
	try
	{
	    cc.predicate(alternative).checkPredicate (cc, data, type, alternative);
	}
	catch(ConstraintCheckerException e)
	{	    
	    return true;
	}
	// Reached only when the operand check returned without throwing, so the value matches the
	// excluded set.
	throw new ConstraintCheckerException(ExceptionDescriptor._constraint_violated, null, data.toString());
    }

}
