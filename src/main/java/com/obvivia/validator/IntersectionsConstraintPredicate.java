/*
 * Evaluates an intersection of any number of operands. Each non-null operand is dispatched through
 * the checker to its predicate, and the results are ANDed; an empty array yields true.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.Intersections;
import com.obvivia.metadata.TypeInfo;

public class IntersectionsConstraintPredicate extends ConstraintPredicate
{
    
    static ConstraintPredicate c_predicate = new IntersectionsConstraintPredicate();
    
    public boolean checkPredicate( ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException

    {
        Intersections intr = (Intersections)constraints;
        Constraints operands[] = intr.getOperands();

        boolean OK = true;
        
        // A null operands array would throw NullPointerException here, while null entries are
        // skipped.
        for (Constraints op : operands)
        {
        if (op != null)
            {
                // Once OK is false, && skips the checkPredicate calls for all remaining operands.
                OK = OK &&
                    checker.predicate(op)
                    .checkPredicate(checker, data, typeInfo, op);
            }

        }
        
  
        return OK;
    }

}
