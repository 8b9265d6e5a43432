/*
 * Evaluates a two-operand intersection. Each non-null operand is dispatched through
 * checker.predicate to its own predicate, and the results are ANDed; a missing operand counts as
 * satisfied.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.Intersection;
import com.obvivia.metadata.TypeInfo;

public class IntersectionConstraintPredicate extends ConstraintPredicate
{
    
    static ConstraintPredicate c_predicate = new IntersectionConstraintPredicate();
    
    public boolean checkPredicate( ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException

    {
        Intersection intr = (Intersection)constraints;
        Constraints op1 = intr.getOperand1();
        Constraints op2 = intr.getOperand2();

        boolean OK = true;
        
        if (op1 != null)
        {
            OK = checker.predicate(op1)
                .checkPredicate(checker, data, typeInfo, op1);
        }

        if (op2 != null)
        {
            // Short-circuits: op2 is not checked once op1 returned false. Exceptions from either
            // operand propagate to the caller.
            OK = OK &&
                checker.predicate(op2)
                .checkPredicate(checker, data, typeInfo, op2);
        }

        return OK;
    }

}
