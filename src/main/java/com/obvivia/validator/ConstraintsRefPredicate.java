/*
 * Resolves a constraints reference to the constraints it names and checks them with the predicate
 * the checker picks for that constraint kind, passing data and type unchanged; any exception is
 * wrapped as a ConstraintCheckerException.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.ConstraintsRef;
import com.obvivia.metadata.TypeInfo;

class ConstraintsRefPredicate extends ConstraintPredicate 
{
	static ConstraintPredicate c_predicate = new ConstraintsRefPredicate();
    
	boolean checkPredicate(
		ConstraintChecker constraintChecker, 
		AbstractData data, 
		TypeInfo typeInfo, 
		Constraints constraints)
        throws ConstraintCheckerException
    {
		try 
		{
			Constraints constr = ((ConstraintsRef)constraints).getConstraints();

			return constraintChecker.predicate(constr).checkPredicate(
				constraintChecker,
				data,
				typeInfo,
				constr);
		}
		catch (Exception e)
		{
			throw ConstraintCheckerException.wrapException(e);
		}
	}

} // end class ConstraintsRefPredicate
