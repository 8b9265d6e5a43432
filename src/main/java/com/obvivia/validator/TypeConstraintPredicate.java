/*
 * Checks that the decoded content of an open-type value has the same TypeInfo class as the type
 * named by a type constraint. An open type with no decoded value passes. The comparison is by the
 * runtime class of the two TypeInfo objects, not by equality of the objects. Every failure,
 * including a type mismatch, leaves through wrapException.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OpenType;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TypeConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

class TypeConstraintPredicate extends ConstraintPredicate {
    static ConstraintPredicate c_predicate = new TypeConstraintPredicate();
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
        try {
            // The constraint's type is identified by its TypeInfo object's class.
            Class myClass = ((TypeConstraint)constraints).getTypeInfo().getClass();
            AbstractData v = ((OpenType)valueData).getDecodedValue();
            // An undecoded open type has nothing to compare, so it passes.
            if (v == null) {
                return true;
            };
            if (myClass != v.getTypeInfo().getClass()) {
               // This exception is caught by the catch below and passed through wrapException.
               throw new ConstraintCheckerException (ExceptionDescriptor._typeConstraint, null, "Value has invalid type " +
                                                    v.getTypeInfo().getASN1TypeName());
            };
            return true;
        } catch (Exception e) {
            // This also covers valueData not being an OpenType.
            throw ConstraintCheckerException.wrapException(e);
        }
    }
}
