/*
 * Checks that the recurrence count of an ISO 8601 recurring-interval value lies inside the bounds
 * of a recurrence-range constraint. The string is parsed into a GenericISO8601Value, and its
 * recurrence digits become an INTEGER. That INTEGER is compared first with the lower bound and
 * then with the upper bound, with open ends respected. A value in range returns true, one out of
 * range throws ConstraintCheckerException, and any parse failure is rethrown wrapped.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.RecurrenceRangeConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

/**
 * RecurrenceRangeConstraintPredicate
 */
class RecurrenceRangeConstraintPredicate extends ConstraintPredicate {
    /**
     * Single shared instance; the class keeps no per-check state, so one object serves every
     * check.
     */
    static ConstraintPredicate c_predicate = new RecurrenceRangeConstraintPredicate();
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
        boolean result;
        RecurrenceRangeConstraint rrconstraint = (RecurrenceRangeConstraint) constraints;
        AbstractBounds bounds = rrconstraint.getBounds();

        // With no bounds there is nothing to compare, so the value passes without being parsed.
        if (bounds == null)
          return true;
        try {
              GenericISO8601Value isovalue = new GenericISO8601Value();
                  // Precondition: the value must be an ISO8601String, because a failed cast is not
                  // a BadTimeFormatException and so escapes the catch below unwrapped.
                  isovalue.setValue(((ISO8601String)valueData).stringValue()); // might throw exc
                  int rIntervalCount = isovalue.getRecurrenceCount();
                  // Integer.MIN_VALUE is treated as an unreadable count and raised as a
                  // BadTimeFormatException, which the catch below wraps.
                  if (rIntervalCount == Integer.MIN_VALUE)       // something wrong here
                  {
                      throw new BadTimeFormatException(
                      "Malformed recurrent interval value: " +
                      valueData.toString());
                  }
                  else if (rIntervalCount == 0 && ! bounds.hasUpperBound())
                      return true;
                  else {
                      // A count of 0 reaches this point only when an upper bound exists. The
                      // recurrence digits, not rIntervalCount, are what get compared.
                      INTEGER recurrent = new INTEGER(isovalue.getRecurrenceDigits());
                      result = true;
                      if (bounds.hasLowerBound())
                      {
                              int i = recurrent.abstractCompareTo(bounds.getLowerBound());
                              // Example: with a closed lower bound of 3, a count of 3 gives 0 and
                              // passes and a count of 5 gives 1 and passes; with an open lower
                              // bound of 3, a count of 3 fails.
                              result = (1 == i) || (!bounds.isLowerOpen() && 0 == i);
                      };
                      // The upper bound is checked only while the lower check holds, so the first
                      // failing bound decides the result.
                      if (result && bounds.hasUpperBound())
                      {
                              int i = recurrent.abstractCompareTo(bounds.getUpperBound());
                              // Example: with an open upper bound of 10, a count of 10 gives 0 and
                              // fails, while a count of 9 gives -1 and passes.
                              result = (-1 == i) || (!bounds.isUpperOpen() && 0 == i);
                      };
                      if (! result)
                      {
                          // A zero count gets its own error code, and its message carries only the
                          // whole value.
                          if (0 == rIntervalCount)
                              throw new ConstraintCheckerException
                                      (ExceptionDescriptor._recurrence_range_constraint_unlim,
                                       null, valueData.toString());
                          // Any other count reports the number followed by " in " and the full
                          // value.
                          throw new ConstraintCheckerException
                                  (ExceptionDescriptor._recurrence_range_constraint,
                                   null, Integer.toString(recurrent.intValue())
                                   + " in " + valueData.toString());
                      }
                      else
                            return result;
                  }
        }
        catch(BadTimeFormatException ex)
        {
                  // Parse failures from setValue or from the malformed-count check are surfaced as
                  // ConstraintCheckerException.
                  throw ConstraintCheckerException.wrapException(ex);
        }
    }
}
