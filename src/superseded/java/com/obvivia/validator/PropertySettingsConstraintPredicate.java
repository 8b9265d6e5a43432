/*
 * Checks that an ISO 8601 string value carries only the time property settings that a
 * PropertySettingsConstraint allows. checkPredicate parses the string into a GenericISO8601Value
 * and compares the constraint's TimeSettings (settings1) with the value's TimeSettings
 * (settings2). It picks the value's basic kind and hands off to checkDate, checkTime,
 * checkDateTime, checkInterval or checkRecInterval. These helpers call one another: date-time runs
 * the date check and then the time check, a recurrent interval checks its recurrence digits and
 * then the interval, and interval endpoints go through checkSEPoint back into the date and time
 * checks. A mismatch throws ConstraintCheckerException; the helpers return true when they finish.
 */
package com.obvivia.validator;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.PropertySettingsConstraint;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

class PropertySettingsConstraintPredicate extends ConstraintPredicate {
    /**
     * Shared instance; the class has no fields, so this one object can serve every check.
     */
    static ConstraintPredicate c_predicate = new PropertySettingsConstraintPredicate();

    boolean checkPredicate(ConstraintChecker checker,
			   AbstractData value,
			   TypeInfo valueType,
			   Constraints cst)
	throws ConstraintCheckerException {

	// Values that are not ISO8601String always pass, so this constraint limits only ISO 8601
	// strings.
	if (!(value instanceof ISO8601String))
	    return true;

	GenericISO8601Value genValue =
	    new  GenericISO8601Value();
	// Parsing derives the value's TimeSettings from its text. A malformed string is reported as a
	// wrapped BadTimeFormatException, not as a false result.
	try {
	    genValue.setValue(((ISO8601String) value).stringValue());
	}
	catch (BadTimeFormatException ex) {
	    throw ConstraintCheckerException.wrapException(ex);
	}
	// The cast relies on the caller pairing this predicate with a PropertySettingsConstraint; any
	// other Constraints subtype raises ClassCastException here.
	PropertySettingsConstraint constraint =
	    (PropertySettingsConstraint) cst;

        TimeSettings settings1 = constraint.getTimeSettings();
        TimeSettings settings2 = genValue.getTimeSettings();

        // When the constraint allows every basic kind, no branch below rejects the value's kind
        // outright, but the detailed check for that kind still runs.
        boolean isTimeAll = settings1.isBasicAll();

        // Branches are tested in this order, and the first basic kind the value has decides which
        // detailed check runs; a value with none of these kinds passes.
        if (settings2.isBasicDateTime()) {
            if (!settings1.isBasicDateTime() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "The value shall not have Date-Time property settings");
            // Passing false keeps the local-time-with-UTC-difference requirement in force for a
            // standalone date-time.
            return checkDateTime(settings1, settings2, false);
        } else if (settings2.isBasicDate()) {
            if (!settings1.isBasicDate() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "The value shall not have Date property settings");
            return checkDate(settings1, settings2);
        } else if (settings2.isBasicTime()) {
            if (!settings1.isBasicTime() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "The value shall not have Time property settings");
            return checkTime(settings1, settings2, false);
        } else if (settings2.isBasicInterval()) {
            if (!settings1.isBasicInterval() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "The value shall not have Interval property settings");
            return checkInterval(settings1, settings2, genValue);
        } else if (settings2.isBasicRecurrentInterval()) {
            if (!settings1.isBasicRecurrentInterval() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "The value shall not have Recurrent-Interval property settings");
            return checkRecInterval(settings1, settings2, genValue);
        }
        return true;

    }
    /**
     * Returns at once when the constraint allows every year form; otherwise each year flag set on
     * the value (basic range, proleptic, negative, large) must also be set on the constraint, or
     * an exception names the offending component.
     */
    boolean checkYear(TimeSettings settings1, TimeSettings settings2) throws ConstraintCheckerException {
        if (settings1.isYearAll()) {
            return true;
        }

        int offset = 0;
        String s = "year";

        // Century values switch the wording to "century" and subtract 2 from the constraint's
        // digit count. For example, with a constraint year digit count of 7, a large century value
        // passes only if it has 5 digits.
        if (settings2.isDateCentury()) {
            s = "century";
            offset = 2;
        }
        
        // A value in the basic range is refused when the constraint lacks the basic flag, and the
        // message follows the century or year form of the value.
        if (settings2.isYearBasic() && !settings1.isYearBasic()) {
            if (settings2.isDateCentury())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the century component shall not be in the range 15 to 99");
	    else
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the year component shall not be in the range 1582 to 9999");
        }
        if (settings2.isYearProleptic() && !settings1.isYearProleptic()) {
            throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the " + s + " component of the time value is in proleptic Gregorian Calendar");
        }
        if (settings2.isYearNegative() && !settings1.isYearNegative()) {
            throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the " + s + " component of the time value is negative");
        }
        // A large year needs the constraint's large flag and then an exact digit count, e.g.
        // constraint 6 digits rejects a 5-digit large year.
        if (settings2.isYearLarge()) {
            if (!settings1.isYearLarge()) {
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the " + s + " component shall not have " + settings2.getYearDigits() + " digits");
            }
            else if (settings2.getYearDigits() != settings1.getYearDigits() - offset) {
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the " + s + " component shall have " + (settings1.getYearDigits() - offset) + " digits");
            }
        }
        return true;
    }

    /**
     * Century agreement is checked first: a century constraint demands a century value, and
     * otherwise a century value is accepted only when the constraint allows every date form. Year
     * checks and component checks follow.
     */
    boolean checkDate(TimeSettings settings1, TimeSettings settings2) throws ConstraintCheckerException {
        if (settings1.isDateCentury()) {
            if (!settings2.isDateCentury())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "expected the century component only");
        } else {
            if (settings2.isDateCentury() && !settings1.isDateAll())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the year component shall not be century");
        }
        // The result is ignored because checkYear only returns true or throws.
        checkYear(settings1,settings2);

        // Constraint forms are tested from the most specific to the least specific within each
        // family (week-day before week, month-day before month), and the first matching branch
        // decides. The paired tests give a separate message for each missing or extra component.
        if (settings1.isDateAll())
            return true;
        else if (settings1.isDateYearWeekDay()) {
            if (!settings2.isDateYearWeek())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the week component");
            if (!settings2.isDateYearWeekDay())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the day component");
        } else if (settings1.isDateYearWeek()) {
            if (!settings2.isDateYearWeek())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the week component");
            if (settings2.isDateYearWeekDay())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not contain the day component");
        } else if (settings1.isDateYearMonthDay()) {
            if (!settings2.isDateYearMonth()) {
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the month component");
            }
            if (!settings2.isDateYearMonthDay()) {
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the day component");
            }
        } else if (settings1.isDateYearMonth()) {
            if (!settings2.isDateYearMonth()) {
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the month component");
            }
            if (settings2.isDateYearMonthDay()) {
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not contain the day component");
            }
        } else if (settings1.isDateYearDay()) {
            // An ordinal date requires a day-of-year value that is neither a week-day nor a
            // month-day date.
            if (!settings2.isDateYearDay() || settings2.isDateYearWeekDay() || settings2.isDateYearMonthDay())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall have the day of the year component (3 digits)");
        } else if (settings1.isDateYear()) {
            // A year-only constraint rejects any week, month or day component.
            if (settings2.isDateYearWeek() || settings2.isDateYearMonth() || settings2.isDateYearDay())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the year component only");
        }

        return true;

    }

    /**
     * Applies three independent groups of rules: components and fraction digits (skipped when the
     * constraint allows every time form), the local/UTC designation (skipped when it allows every
     * designation), and the midnight form, which is always checked.
     */
    boolean checkTime(TimeSettings settings1, TimeSettings settings2, boolean omitUTCDiff) throws ConstraintCheckerException {

        if (!settings1.isTimeAll()) {
            if (settings1.isTimeHourMinuteSecond()) {
                if (!settings2.isTimeHourMinute()) {
                    throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the minute component");
                }
                if (!settings2.isTimeHourMinuteSecond()) {
                    throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the second component");
                }
            } else if (settings1.isTimeHourMinute()) {
                if (!settings2.isTimeHourMinute()) {
                    throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the minute component");
                }
                if (settings2.isTimeHourMinuteSecond()) {
                    throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not contain the second component");
                }
            } else if (settings1.isTimeHour()) {
                // An hour-only constraint rejects any value that has minutes.
                if (settings2.isTimeHourMinute()) {
                    throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall contain the hour component of the Time only");
                }
            }
            // Fraction digits must match exactly: a constraint of 3 digits rejects a value with 2
            // digits or with no fraction.
            if (settings1.isTimeFraction()) {
                int digits = settings1.getTimeDigits();
                if (!settings2.isTimeFraction() || digits != settings2.getTimeDigits()) {
                    throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "expected " + digits + " fractional digits");
                }
            }
        }
        if (!settings1.isTimeLocalAll()) {
	    if (settings1.isTimeLocal() && !settings2.isTimeLocal())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall specify local time only");
            if (settings1.isTimeUTC() && !settings2.isTimeUTC())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall specify UTC time only");                    
            // When omitUTCDiff is true, the value need not carry a UTC difference; checkSEPoint
            // passes true only for the end point of a start-end interval.
            if (settings1.isTimeLocalAndDifference() && !settings2.isTimeLocalAndDifference() && !omitUTCDiff)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall specify local time with the difference from UTC");                    
        }
        // Start-of-day and end-of-day midnight may not be swapped. A value with neither midnight
        // flag passes this test.
        if (settings1.isMidnightStart() && settings2.isMidnightEnd())
            throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall represent midnight at the start of a day");
        else if (settings1.isMidnightEnd() && settings2.isMidnightStart())
            throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall represent midnight at the end of a day");

        return true;
    }

    /**
     * Both checks read the same pair of settings; the first mismatch throws, so the time check is
     * reached only after the date passes.
     */
    boolean checkDateTime(TimeSettings settings1, TimeSettings settings2, boolean omitUTCDiff) throws ConstraintCheckerException {
        checkDate(settings1, settings2);
        checkTime(settings1, settings2, omitUTCDiff);
        return true;
    }
    /**
     * Checks the interval type first and then the endpoints through checkSEPoint. A duration-only
     * value gets no endpoint check here.
     */
    boolean checkInterval(TimeSettings settings1, TimeSettings settings2, GenericISO8601Value genValue) throws ConstraintCheckerException {
        ISO8601TimeInterface interval1;
        ISO8601TimeInterface interval2;

        boolean isTimeAll = settings1.isIntervalTypeAll();

        if (settings2.isIntervalTypeStartEnd()) {
            if (!settings1.isIntervalTypeStartEnd() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not have Start and End time points");
            interval1 = genValue.getTime1();
            interval2 = genValue.getTime2();
            // When the constraint allows every endpoint kind, the start and end must still share
            // the same instant settings.
            if (settings1.isSEPointAll())
                if (!interval1.getTimeSettings().compareInstantSetting(interval2.getTimeSettings()))
                    throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the start and end points of the interval value shall have the same time properties");  
            // compareTimePoints also returns true when all compared fields are equal, so equal
            // start and end points pass this test.
            if (!compareTimePoints(interval1, interval2))
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "The start point in the interval value must chronologically precede the end point");
            // Only the end point is checked with true, which waives its UTC-difference
            // requirement.
            checkSEPoint(settings1, interval1.getTimeSettings(), false);
            checkSEPoint(settings1, interval2.getTimeSettings(), true);
        } else if (settings2.isIntervalTypeStartDuration()) {
            if (!settings1.isIntervalTypeStartDuration() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not have Start time point and Duration");
            // Only the point that exists is checked, and always with false. The duration-end
            // branch below does the same with the end point.
            checkSEPoint(settings1, genValue.getTime1().getTimeSettings(), false);
        } else if (settings2.isIntervalTypeDurationEnd()) {
            if (!settings1.isIntervalTypeDurationEnd() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not have Duration and End time point");
            checkSEPoint(settings1, genValue.getTime2().getTimeSettings(), false);
        } else if (settings2.isIntervalTypeDuration()) {
            if (!settings1.isIntervalTypeDuration() && !isTimeAll)
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not be Duration");
        }

        return true;
    }

    /**
     * Unlimited recurrence requires an unlimited value, and a digit setting requires the same
     * digit count (a constraint of 2 rejects a count with 1 or 3 digits). If the constraint has
     * neither, the recurrence is not checked, and the interval is then checked as usual.
     */
    boolean checkRecInterval(TimeSettings settings1, TimeSettings settings2, GenericISO8601Value genValue) throws ConstraintCheckerException {

        if (settings1.isRecurrenceUnlimited()) {
            if (!settings2.isRecurrenceUnlimited())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the recurring interval shall not contain recurrence digits because the 'Recurrence' property setting is 'Unlimited'");
        } else if (settings1.isRecurrenceDigits()) {
            int digits = settings1.getRecurrenceDigits();
            if (!settings2.isRecurrenceDigits() || digits != settings2.getRecurrenceDigits())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the number of recurrences component shall have " + digits + " digit(s)");
        }
        checkInterval(settings1, settings2, genValue);
        return true;

    }

    /**
     * The flag is forwarded as omitUTCDiff. Endpoints that are not a date, a date-time or a time
     * pass unchecked.
     */
    boolean checkSEPoint(TimeSettings settings1, TimeSettings settings2, boolean checkUTCDiff) throws ConstraintCheckerException {
        if (settings2.isBasicDate()) {
            if (!settings1.isSEPointDate() && !settings1.isSEPointAll())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not have only Date property setting");
            checkDate(settings1, settings2);
        } else if (settings2.isBasicDateTime()) {
            if (!settings1.isSEPointDateTime() && !settings1.isSEPointAll())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not have Date-Time property setting");
            checkDateTime(settings1, settings2, checkUTCDiff);
        } else if (settings2.isBasicTime()) {
            if (!settings1.isSEPointTime() && !settings1.isSEPointAll())
                throw new ConstraintCheckerException(ExceptionDescriptor._property_settings_constraint, null, "the value shall not have Time property setting");
            checkTime(settings1, settings2, checkUTCDiff);
        }
        return true;
    }

    // Returns 0 if the time points are the same, and -1 if tp1 starts before tp2, 1 if tp1 starts after tp2
    int compare(int tp1, int tp2) {
	return tp1 < tp2 ? -1 : tp1 > tp2 ? 1 : 0;
    }
    /**
     * Compares fields 1 to 9, then 11 and 14 of ISO8601TimeInterface.get, in that order; the first
     * field that differs decides, giving true when ti1's field is smaller. For example, with field
     * 1 equal and field 2 being 3 against 5, it returns true without reading further.
     */
    boolean compareTimePoints(ISO8601TimeInterface ti1, ISO8601TimeInterface ti2) {
        int status;

        status = compare(ti1.get(1),ti2.get(1));
        if (status != 0) return status < 0;

        status = compare(ti1.get(2),ti2.get(2));
        if (status != 0) return status < 0;


        status = compare(ti1.get(3),ti2.get(3));
        if (status != 0) return status < 0;
        
        status = compare(ti1.get(4),ti2.get(4));
        if (status != 0) return status < 0;
        
        status = compare(ti1.get(5),ti2.get(5));
        if (status != 0) return status < 0;

        status = compare(ti1.get(6),ti2.get(6));
        if (status != 0) return status < 0;

        status = compare(ti1.get(7),ti2.get(7));
        if (status != 0) return status < 0;

        status = compare(ti1.get(8),ti2.get(8));
        if (status != 0) return status < 0;

        status = compare(ti1.get(9),ti2.get(9));
        if (status != 0) return status < 0;


        status = compare(ti1.get(11),ti2.get(11));
        if (status != 0) return status < 0;

        status = compare(ti1.get(14),ti2.get(14));
        if (status != 0) return status < 0;

	return true;
    }
}
