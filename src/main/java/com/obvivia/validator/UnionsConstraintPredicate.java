/*
 * Passes a value when any operand of a unions constraint passes. Operands are tried in order, and
 * the loop stops at the first one that passes. Exceptions from failing operands are kept, and only
 * the most recent one is thrown if none pass. Any other exception is wrapped at once.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.Unions;

/**
 * Provides validation services for Union*S* constraints.
 */

public class UnionsConstraintPredicate extends ConstraintPredicate 
{
    static ConstraintPredicate c_predicate = new UnionsConstraintPredicate();
    /**
     * checkPredicate
     *
     * @throws ConstraintCheckerException
     */
    public boolean checkPredicate (ConstraintChecker checker, AbstractData valueData, TypeInfo typeInfo,
                            Constraints constraints) throws ConstraintCheckerException
    {
    	Unions unions = (Unions)constraints;
        boolean pass = false;
        // Each constraint exception overwrites the previous one, so only the most recent failure
        // is kept.
        ConstraintCheckerException exception = null;
        for (Constraints constraint : unions.getOperands()) 
        {
            // A missing operand makes the whole union count as no constraint.
        	if(constraint == null) return true;
			try 
            {
	            ConstraintPredicate p = checker.predicate(constraint);
	            // Each operand's predicate is looked up per operand, so the operands may be
	            // different kinds of constraint.
	            pass = pass || p.checkPredicate(checker, valueData , typeInfo , constraint);
			} 
            catch(ConstraintCheckerException ex) 
            {
                exception = ex;
			} 
            catch(Exception ex) 
            {
                throw ConstraintCheckerException.wrapException(ex);
			}

            // Stops at the first passing operand, so later operands, including null ones, are
            // never examined.
            if (pass)
                break;
        }
        // When no operand passes, the most recent captured failure is what the caller sees.
        if (!pass)
            // throw the exception from last failed constraint:
            throw exception;
        else
            return pass;
    }
}
