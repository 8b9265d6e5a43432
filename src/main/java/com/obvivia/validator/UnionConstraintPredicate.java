/*
 * Passes a value when either operand of a union constraint passes, and tries the second operand
 * only when the first fails. Each operand's predicate comes from checker.predicate. A
 * ConstraintCheckerException from the first operand counts as failure and is dropped, while one
 * from the second operand is rethrown. Other exceptions are wrapped.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.Union;

/**
 * Provides validation services for Union constraints.
 */

public class UnionConstraintPredicate extends ConstraintPredicate 
{
    /**
     * Single shared instance; no per-check state is kept.
     */
    static ConstraintPredicate c_predicate = new UnionConstraintPredicate();
    /**
     * checkPredicate
     *
     * @throws ConstraintCheckerException
     */
    public boolean checkPredicate (ConstraintChecker checker, AbstractData valueData, TypeInfo typeInfo,
                            Constraints constraints) throws ConstraintCheckerException
    {
    	Union union = (Union)constraints;
        // A union with a missing operand is treated as no constraint.
        if( union.getOperand1() == null || union.getOperand2() == null) return true;

        boolean pass1 = false, pass2 = false;
      	try 
    	{
    	      Constraints c1 = union.getOperand1();
			  ConstraintPredicate p1 = checker.predicate(c1);
			  // The first operand can also fail by returning false without throwing, which
			  // likewise leads to the second operand.
			  pass1 = p1.checkPredicate(checker, valueData, typeInfo, c1);
		} 
    	catch (ConstraintCheckerException ex) 
    	{
			// The first operand's error is discarded, so only the second operand's error can reach
			// the caller.
			pass1 = false;
		}
    	catch (Exception ex) 
    	{
            throw ConstraintCheckerException.wrapException(ex);
		}
      	if (pass1) 
      	{
            return true;
        } 
      	else 
      	{
            try 
        	{
             	  Constraints c2 = union.getOperand2();
        	      ConstraintPredicate p2 = checker.predicate(c2);
        	      pass2 = p2.checkPredicate(checker, valueData, typeInfo, c2);
			} 
        	catch (ConstraintCheckerException ex) 
        	{
        		pass2 = false;
        		// Getting here means both operands failed, and the second operand's exception is
        		// the one reported.
        		if (!pass2) // the first constraint failed too
        			throw ex;
        	} 
        	catch (Exception ex) 
			{
        		throw ConstraintCheckerException.wrapException(ex);
			}
      	}
      	// If the second predicate returned false without throwing, the method returns false
      	// instead of throwing.
      	return pass2;
    }
}
