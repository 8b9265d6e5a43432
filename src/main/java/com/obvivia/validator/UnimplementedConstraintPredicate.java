package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;

/**
 * Provides validation services for unimplemented constraint types
 */

public class UnimplementedConstraintPredicate extends ConstraintPredicate 
{
    static ConstraintPredicate c_predicate = new UnimplementedConstraintPredicate();
    /**
     * checkPredicate  - we omit checking for unimplemented constraints.
     *
     * @throws ConstraintCheckerException - never
     */
    public boolean checkPredicate (ConstraintChecker checker, AbstractData valueData, TypeInfo typeInfo,
                            Constraints constraints) throws ConstraintCheckerException 
    {
        // The value always passes, so constraints routed here have no effect on validation.
        return true;
    }
}
