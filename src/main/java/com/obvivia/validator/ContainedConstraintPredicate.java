/*
 * Checks a value against the nested type held by the constraint, using that type's constraints and
 * the checker primitive chosen for the value.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ContainedConstraint;
import com.obvivia.metadata.TypeInfo;

class ContainedConstraintPredicate extends ConstraintPredicate
{
	static ConstraintPredicate c_predicate = new ContainedConstraintPredicate();

	boolean checkPredicate(
		ConstraintChecker constraintChecker, 
		AbstractData data, 
		TypeInfo typeInfo, 
		Constraints constraints)
	    throws ConstraintCheckerException
    {
		try 
		{
			TypeInfo nestedTypeInfo = ((ContainedConstraint)constraints).getTypeInfo();

			// An enumerated value is mapped by its number to the matching item of the nested
			// enumerated type. A number that type does not define fails the constraint instead of
			// throwing.
			if (data instanceof Enumerated)
			{
				Enumerated enumerated = (Enumerated)nestedTypeInfo.createInstance();
				data = enumerated.lookupValue(((Enumerated)data).longValue());
				if (data == null)
				{
					return false;
				}
			}
		
			return constraintChecker.primitive(data).checkConstraints(
				constraintChecker, 
				data,
				nestedTypeInfo,
				nestedTypeInfo.getConstraints());
		}
		catch (Exception e)
		{
			throw ConstraintCheckerException.wrapException(e);
		}
	}

}
