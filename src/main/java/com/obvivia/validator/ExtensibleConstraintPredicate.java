/*
 * Accepts every value: checkPredicate ignores all its arguments and returns true, through the
 * shared c_predicate instance.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeInfo;

class ExtensibleConstraintPredicate extends ConstraintPredicate
{
    
    static ConstraintPredicate c_predicate = new ExtensibleConstraintPredicate();
    
    boolean checkPredicate(ConstraintChecker checker,
            AbstractData data, TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException


    {
        return true;
    }

}
