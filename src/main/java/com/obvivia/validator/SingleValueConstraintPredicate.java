/*
 * Checks that a value equals the single value held by a single-value constraint. When the
 * constraint value is an ISO 8601 string, both strings are parsed and compared as parsed values
 * with equalTo. Any other value is compared with abstractEqualTo. A mismatch throws
 * ConstraintCheckerException, so the method returns only true.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.SingleValueConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

/**
 * SingleValueConstraintPredicate
 */
class SingleValueConstraintPredicate extends ConstraintPredicate
{
    /**
     * Single shared instance; no per-check state is kept.
     */
    static ConstraintPredicate c_predicate = new SingleValueConstraintPredicate();
    /**
     * checkPredicate
     *
     * @param checker ConstraintChecker
     * @param valueData AbstractData
     * @param typeInfo TypeInfo
     * @param constraints Constraints
     * @throws ConstraintCheckerException
     * @return boolean
     */
    boolean checkPredicate (ConstraintChecker checker,
                            AbstractData valueData,
                            TypeInfo typeInfo,
                            Constraints constraints)
        throws ConstraintCheckerException
    {
        SingleValueConstraint singleValueConstraint = (SingleValueConstraint) constraints;
        AbstractData constraintData = singleValueConstraint.getValue();
        // The branch depends on the type of the constraint value, not on valueData. In this branch
        // valueData must also be an ISO8601String, because a failed cast is not caught here.
        if (constraintData instanceof ISO8601String)
        {
                // both strings are parsed so that their values can be compared
                GenericISO8601Value isoval1 = new GenericISO8601Value();
                GenericISO8601Value isoval2 = new GenericISO8601Value();
                try
                {
                        // A parse failure of either string is wrapped into
                        // ConstraintCheckerException before any comparison.
                        isoval1.setValue(((ISO8601String)valueData).stringValue());
                        isoval2.setValue(((ISO8601String)constraintData).stringValue());
                }
                catch(BadTimeFormatException ex)
                {
                        throw ConstraintCheckerException.wrapException(ex);
                }

                // The error message carries only the checked value, not the expected one.
                if (!isoval1.equalTo(isoval2))
                {
                    throw new ConstraintCheckerException
                            (ExceptionDescriptor._singleValue,
                             null, valueData.toString());
                }
        }
        else if (! valueData.abstractEqualTo(constraintData))
        {
            throw new ConstraintCheckerException (ExceptionDescriptor._singleValue,
                                              null, valueData.toString());
        }
        // Reached only when the values are equal, so callers see a mismatch only as an exception.
        return true;
    }
}
