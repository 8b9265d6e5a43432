/*
 * Checks a value against a duration range constraint and throws a ConstraintCheckerException when
 * the value falls outside the bounds. ISO 8601 strings are parsed into durations, both for the
 * value and for each bound. Each bound must pass compareTimeSetting before abstractCompareTo
 * compares it with the value. Other values are compared through com.obvivia.asn1.Comparable. The
 * lower bound is tested first, and the upper bound only when the lower bound passed.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.DurationRangeConstraint;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

class DurationRangeConstraintPredicate extends ConstraintPredicate

{

    /**
     * Shared instance: checkPredicate keeps all its working state in locals, so one object serves
     * every call.
     */
    static ConstraintPredicate c_predicate = new DurationRangeConstraintPredicate();

  

    boolean checkPredicate(ConstraintChecker checker, AbstractData data,
            TypeInfo typeInfo, Constraints constraints) throws ConstraintCheckerException
    {
        AbstractBounds bounds = ((DurationRangeConstraint)constraints).getBounds();
        
        // Starts true so that a bounds object with neither bound set lets the value pass.
        boolean isInBounds = true;

        // assume no constraints.
        if (null == bounds)
            return true;
        // ISO 8601 strings are parsed so the value and each bound are compared as durations. Other
        // types compare themselves through com.obvivia.asn1.Comparable.
        if (data instanceof ISO8601String)
        {
            GenericISO8601Value value = new GenericISO8601Value();
            AbstractISO8601Time candidateDuration;
            try {
                value.setValue(((ISO8601String)data).stringValue());
                // getDuration1 gives the duration parsed from the string, and a null result is
                // reported as a malformed duration.
                candidateDuration = (AbstractISO8601Time)value.getDuration1();
                if (candidateDuration == null)
                    throw new ConstraintCheckerException(
                            ExceptionDescriptor._duration_range_constraint, null,
                            new StringBuffer().append("Malformed duration value").append(data.toString())
                            .toString());
            } catch (BadTimeFormatException e1) {
                throw ConstraintCheckerException.wrapException(e1);
            }
            
            if (bounds.hasLowerBound())
            {
                AbstractData lowerBound = bounds.getLowerBound();
                AbstractISO8601Time lbDuration;
                GenericISO8601Value lbValue= new GenericISO8601Value();
                try {
                    // The bound is cast to ISO8601String without a type check, so a bound of
                    // another type raises ClassCastException, which this catch does not handle.
                    lbValue.setValue(((ISO8601String)lowerBound).stringValue());
                } catch (BadTimeFormatException e) {
                    throw ConstraintCheckerException.wrapException(e);
                }
                lbDuration = (AbstractISO8601Time)lbValue.getDuration1();
                // The value and the bound must have matching time settings before they are
                // ordered; otherwise the exception names both the bound and the value.
                if  (! (candidateDuration.compareTimeSetting(lbDuration)))
                    throw new ConstraintCheckerException(
                        ExceptionDescriptor._duration_range_constraint, null,
                        new StringBuffer().append("Durations must have the same accuracy and differ only in the least significant time components: ").append(lowerBound.toString()).append(" and ").append(data.toString())
                        .toString());
                int comparison = candidateDuration.abstractCompareTo(lbDuration);
                // A result of exactly 1 means the value is above the bound, and equality passes
                // only when the lower end is closed. Example: value PT5M, bound PT5M, lower open
                // gives comparison 0 and so false.
                isInBounds =
                    ( 1 == comparison ||
                            (!bounds.isLowerOpen() && 0 == comparison));
            }
                 
            
            // Skipped once the lower bound has failed, so isInBounds stays false.
            if (isInBounds && bounds.hasUpperBound())
            {
                AbstractData upperBound = bounds.getUpperBound();
                AbstractISO8601Time ubDuration;
                GenericISO8601Value ubValue= new GenericISO8601Value();
                try {
                    ubValue.setValue(((ISO8601String)upperBound).stringValue());
                } catch (BadTimeFormatException e) {
                    throw ConstraintCheckerException.wrapException(e);
                }
                ubDuration = (AbstractISO8601Time)ubValue.getDuration1();
                if  (! (candidateDuration.compareTimeSetting(ubDuration)))
                    throw new ConstraintCheckerException(
                        ExceptionDescriptor._duration_range_constraint, null,
                        new StringBuffer().append("Durations must have the same accuracy and differ only in the least significant time components: ").append(upperBound.toString()).append(" and ").append(data.toString())
                        .toString());
                    int ubCompare = candidateDuration.abstractCompareTo(ubDuration);
                    // Mirrors the lower check: exactly -1 means below the bound, and equality
                    // counts only for a closed upper end.
                    isInBounds =
                            ( -1 == ubCompare ||
                                    (!bounds.isUpperOpen() && 0 == ubCompare));
            }
        }
        else {
            // Any exception from compare, including a ClassCastException for data that is not
            // Comparable, is wrapped into a ConstraintCheckerException.
            try
            {
                if (bounds.hasLowerBound())
                {
                    int lbCompare = compare(data, bounds.getLowerBound());
                    isInBounds =
                        ( 1 == lbCompare ||
                                (!bounds.isLowerOpen() && 0 == lbCompare));
                    
                }
                
                if (isInBounds && bounds.hasUpperBound())
                {
                    int ubCompare = compare(data, bounds.getUpperBound());
                    isInBounds =
                            ( -1 == ubCompare ||
                                    (!bounds.isUpperOpen() && 0 == ubCompare));
                    
                }
            } catch (Exception e)
            {
                throw ConstraintCheckerException.wrapException(e);
            }
        }

        // A failed bound is reported by throwing, so a normal return from this method always
        // yields true.
        if (!isInBounds)
            throw new ConstraintCheckerException(ExceptionDescriptor._duration_range_constraint,
                    null, data.toString());
        
        return isInBounds;

    }

    /**
     * Casts value to com.obvivia.asn1.Comparable without checking its type first.
     */
    private int compare(AbstractData value, AbstractData bound)
            throws ConstraintCheckerException
    {
        com.obvivia.asn1.Comparable c= (com.obvivia.asn1.Comparable)value;
            // Callers test for exactly 1, 0 and -1, so any other positive or negative result is
            // treated as outside the bound.
            return c.abstractCompareTo(bound);
    }

}
