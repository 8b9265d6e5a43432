/*
 * Applies an EXCEPT constraint: the value passes when it satisfies operand1, if one is present,
 * and does not satisfy operand2. Operand2 is checked with the checker's isExcept flag set, and a
 * ConstraintCheckerException from it counts as no match. Failure throws a single-value exception,
 * and success returns true.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.Except;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

public class ExceptConstraintPredicate extends ConstraintPredicate
{
    
    static ConstraintPredicate c_predicate = new ExceptConstraintPredicate();
    
    public boolean checkPredicate(ConstraintChecker checker, 
            AbstractData data, TypeInfo typeInfo, Constraints constraints)throws ConstraintCheckerException
    {
        Except except = (Except)constraints;
        Constraints op1 = except.getOperand1();
        Constraints op2 = except.getOperand2();

        boolean except_op2 = false;
        boolean except_min = true;
        
        try
        {
            if (op2 != null )
            {
                // Saving the flag and restoring it in finally keeps the flag correct for later
                // checks, even when the op2 check throws.
                boolean savedIsExcept = checker.getIsExcept();
                checker.setIsExcept(true);
                try {
                 except_op2 = checker.predicate(op2)
                         .checkPredicate(checker, data, typeInfo, op2);
                } finally {
                checker.setIsExcept(savedIsExcept);
                }
            }
        }
        catch (ConstraintCheckerException e)
        {
            // A failed op2 check means the value is not excluded.
            except_op2 = false;
        }
        
        
        // With no op1, only the op2 result decides.
        except_min = !except_op2;
        if (op1 != null)
        {
             // Exceptions from op1 propagate unchanged, and op1 is evaluated even when op2 already
             // matched.
             except_min = checker.predicate(op1)
                    .checkPredicate(checker, data, typeInfo, op1)
                    && except_op2 == false;
            
        }
        
        if (!except_min)
            throw new ConstraintCheckerException(ExceptionDescriptor._singleValue
                    , null, data.toString());

        return true;
    }
    
}
