/*
 * Checks a time point against the lower and upper bounds of a time-point-range constraint. For ISO
 * 8601 values, the value and each bound are parsed and their first times are taken. Each bound's
 * settings must match the value's under compareTimeSetting before abstractCompareTo orders them.
 * Other values go through the compare helper. In both branches the lower bound is checked first,
 * and the upper bound only if the lower one holds. A value out of range throws
 * ConstraintCheckerException, so the method returns only true.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.TimePointRangeConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

/**
 * Checks a time point against its range bounds. ISO 8601 strings are parsed first, and other
 * values are compared through com.obvivia.asn1.Comparable.
 */
class TimePointRangeConstraintPredicate extends ConstraintPredicate {
    /**
     * Single shared instance; no per-check state is kept.
     */
    static ConstraintPredicate c_predicate = new TimePointRangeConstraintPredicate();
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
        boolean result = true;
        TimePointRangeConstraint rangeConstraint = (TimePointRangeConstraint) constraints;
        AbstractBounds bounds = rangeConstraint.getBounds();
        // With no bounds the value passes without being parsed.
        if (bounds == null)
          return result;

        // ISO8601 values are parsed before they are compared
        //
        if (valueData instanceof ISO8601String)
        {
        try {
              GenericISO8601Value isovalue = new GenericISO8601Value();
              isovalue.setValue(((ISO8601String)valueData).stringValue());
              // Only the first time of the parsed value is used. Null means the parse yielded no
              // first time, and that is reported as malformed.
              AbstractISO8601Time value = (AbstractISO8601Time)isovalue.getTime1();

              if (value == null)
              {
                      throw new ConstraintCheckerException
                              (ExceptionDescriptor._timepoint_range_constraint, null, "Malformed TimePoint value" + valueData.toString());
              }

              if (bounds.hasLowerBound())
              {
                      AbstractData lBound = bounds.getLowerBound();
                          GenericISO8601Value isoval = new GenericISO8601Value();
                          // The bound must itself be an ISO8601String. A parse failure of the
                          // bound is wrapped by the same catch as the value's.
                          isoval.setValue(((ISO8601String)lBound).stringValue());
                          AbstractISO8601Time lowerBound = (AbstractISO8601Time)isoval.getTime1();
                          // A settings mismatch throws before any ordering is tried. This
                          // ConstraintCheckerException is not a BadTimeFormatException, so it
                          // passes through the catch unchanged.
                          if (!value.compareTimeSetting(lowerBound))
                            throw new ConstraintCheckerException
                                    (ExceptionDescriptor._timepoint_range_constraint, null, "TimePoints must have the same property settings: " +
                                      lBound.toString() + " and " + valueData.toString());
                              int i = value.abstractCompareTo(lowerBound);
                              // Example: a value equal to a closed lower bound gives 0 and passes,
                              // while one equal to an open lower bound fails.
                              result = (1 == i) || (!bounds.isLowerOpen() && 0 == i);
              };

              // If the lower check failed, the upper bound is neither parsed nor compared.
              if (result && bounds.hasUpperBound())
              {
                      AbstractData uBound = bounds.getUpperBound();
                          // Reusing isovalue is harmless because value already holds its own
                          // reference to the input's parsed time.
                          isovalue = new GenericISO8601Value();
                          isovalue.setValue(((ISO8601String)uBound).stringValue());
                          if (!value.compareTimeSetting((AbstractISO8601Time) isovalue.getTime1()))
                            throw new ConstraintCheckerException
                                    (ExceptionDescriptor._timepoint_range_constraint, null, "TimePoints must have the same property settings: " +
                                      uBound.toString() + " and " + valueData.toString());
                          // getTime1 is read again from the parsed upper bound, the same source
                          // that was passed to compareTimeSetting.
                          int i = value.abstractCompareTo((AbstractISO8601Time) isovalue.getTime1());
                          // Example: a value later than the upper bound gives 1 and fails; an
                          // equal value passes only when the upper end is closed.
                          result = (-1 == i) || (!bounds.isUpperOpen() && 0 == i);
              };
        }
        catch(BadTimeFormatException ex)
        {
                  throw ConstraintCheckerException.wrapException(ex);
        }

        }
        else // other time values are compared directly
        {
                try
                {
              // A value that does not implement the library's Comparable fails the cast inside
              // compare, and that failure is wrapped below.
              if (bounds.hasLowerBound())
              {
                      // The value must implement com.obvivia.asn1.Comparable. A failed cast is wrapped
                      // in the catch below.
                      int i = compare(valueData, bounds.getLowerBound());
                      result = (1 == i) || (!bounds.isLowerOpen() && 0 == i);
              };

              if (result && bounds.hasUpperBound())
              {
                      int i = compare(valueData, bounds.getUpperBound());
                      result = (-1 == i) || (!bounds.isUpperOpen() && 0 == i);
              };
                }
                catch (Exception ex)
                {
                    throw ConstraintCheckerException.wrapException(ex);
                }
        }
        // One throw serves both branches, and its message is only the value's text.
        if (! result)
          throw new ConstraintCheckerException
                  (ExceptionDescriptor._timepoint_range_constraint, null, valueData.toString());
        return result;
    }

    /**
     * Casts to com.obvivia.asn1.Comparable, not java.lang.Comparable, and returns its -1/0/1-style
     * result.
     */
    private int compare(AbstractData valueData,
                        AbstractData boundData)
        throws ConstraintCheckerException
    {
        return ((com.obvivia.asn1.Comparable)valueData).abstractCompareTo(boundData);
    }
}
