/*
 * Checks a primitive value by asking the checker for the predicate registered for the given
 * constraints and returning that predicate's verdict. The shared instance c_primitive holds no
 * state of its own.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

/**
 *  Constraint checker for primitive values: delegates to the predicate
 *  registered for the given constraints.
 **/

public class PrimitiveConstraints extends ConstraintCheckerPrimitive
{
  static ConstraintCheckerPrimitive c_primitive = new PrimitiveConstraints ();

  public boolean checkConstraints (ConstraintChecker checker, AbstractData value, TypeInfo typeInfo, Constraints constraints)
    throws ConstraintCheckerException,
	   MetadataException
  {
    // With no constraints there is nothing to check, so the value passes without a predicate
    // lookup.
    if (constraints == null)
      return true;

    return checker.predicate (constraints).checkPredicate (checker,
							   value,
							   typeInfo,
							   constraints);
  }
 
}
