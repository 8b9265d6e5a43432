/*
 * Applies one inner-type constraint to a component value, where a null value means the component
 * is absent. The presence and absence rules are settled first. A present value is then passed to
 * the checker's primitive for that value, which checks the nested constraints.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.InnerTypeConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

class InnerTypeConstraintPredicate extends ConstraintPredicate
{
    
    static ConstraintPredicate c_predicate = new InnerTypeConstraintPredicate();

    boolean checkPredicate(ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException
    {
        InnerTypeConstraint InnerTypeConstraint = (InnerTypeConstraint)constraints;

        // A null component passes when it must be absent or is optional; otherwise a presence
        // exception is thrown.
        if (data == null)
        {
            if (InnerTypeConstraint.mustBeAbsent())
                return true;    // works
            else if ( InnerTypeConstraint.isOptional())
                return true;    // works
            else
                // not found and must be present
                throw new ConstraintCheckerException
                    (ExceptionDescriptor._presence_constraint, null);
        }
        else
        {
            // A present component that must be absent fails at once, before its nested constraints
            // are examined.
            if (InnerTypeConstraint.mustBeAbsent())
                throw new ConstraintCheckerException
                    (ExceptionDescriptor._absence_constraint, null);
        }

        try
        {
            // The primitive receives the inner constraints held by this wrapper, not the wrapper
            // itself.
            return checker.primitive(data)
                .checkConstraints(checker, data, 
                    typeInfo, InnerTypeConstraint.getConstraints());
        }
        catch (Exception e1)
        {
            // Every failure from the nested check, checked or unchecked, leaves as a
            // ConstraintCheckerException.
            throw ConstraintCheckerException.wrapException(e1);
        }
    }

}
