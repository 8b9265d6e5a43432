/*
 * Encodes and decodes ISO 8601 time values through the string coding inherited from EXerString,
 * adding range checks when the coder has constraints enabled. encode validates before writing, and
 * decode validates after reading; both turn a BadTimeValueException into a coder exception with
 * the _bad_time descriptor. validateTime parses the text into a GenericISO8601Value and picks the
 * points to check by interval kind. It hands each point to validateDateTime, which calls
 * validateDate and validateTimeValue according to that point's settings. getInstance returns the
 * shared instance held in c_primitive.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * EXerISO8601String is used for TIME class types and extensions: TIMEOFDAY,
 * DATE-TIME, DATE, TIME, DURATION and the ISO8601 time interval subtypes
 * (start/end, start/duration, duration/end, basic and recurring basic
 * intervals). The value is encoded and decoded as a string.
 */
public class EXerISO8601String extends EXerString {
	/**
	 * Sentinel compared against each time.get result; a component equal to it has its range check
	 * skipped.
	 */
	public static final int UNDEFINED = Integer.MIN_VALUE;

	/**
	 * Returns the single instance held in c_primitive rather than creating one per call.
	 */
	static EXerPrimitive getInstance() {
		return c_primitive;
	}

	protected void encode(EXerCoder coder, AbstractData data, TypeInfo typeInfo, EXerWriter writer)
	throws EncoderException
	{
		ISO8601String time = (ISO8601String) data;
		try {
			if (coder.constraintsEnabled()) {
				// Checked before super.encode so that a value failing the checks is never written
				// to the output.
				validateTime(time);
			}
			super.encode(coder, data, typeInfo, writer);

		} catch (BadTimeValueException e) {
			throw new EncoderException(ExceptionDescriptor._bad_time, null,
					e.getMessage());
		}
	}

	protected AbstractData decode(EXerCoder coder, AbstractData data,
	                              TypeInfo typeInfo, EXerReader reader) throws DecoderException, IOException
	{
		ISO8601String time = (ISO8601String) data;
		try {
			// The string must be read into time first, because validateTime works on its
			// stringValue.
			super.decode(coder, time, typeInfo, reader);
			if (coder.constraintsEnabled()) {
				validateTime(time);
			}
		} catch (BadTimeValueException e) {
			throw new DecoderException(ExceptionDescriptor._bad_time, null,
					e.getMessage());
		}
		// The result of super.decode is ignored and the object passed in is returned.
		return data;
	}

	/*
	 * Validate a ISO8601String for XML Encoding to see if it violates any time
	 * value constraints; if no constraints are violated, the method returns
	 * true; otherwise, BadTimeValueException is thrown.
	 */
	boolean validateTime(ISO8601String time) throws BadTimeValueException {
		String stime = time.stringValue();
		// Rejects a recurrence count that starts with zero before any parsing: "R0/..." or
		// "R05/..." throws, while "R3/..." or a bare "R/..." passes this test.
		if (stime.length() > 1 && stime.charAt(0) == 'R' && stime.charAt(1) == '0') {
			throw new BadTimeValueException("The number identifying the recurrence digits after 'R' "
							+ "must be 1, 2, 3, etc or empty in the time value "
							+ stime);
		}
		GenericISO8601Value tval;
		try {
			tval = new GenericISO8601Value(stime);
		} catch (BadTimeFormatException e) {
			// A parse failure is reported as a value error, so encode and decode map it to
			// _bad_time as well.
			throw new BadTimeValueException(e.toString());
		}
		TimeSettings tsettings = tval.getTimeSettings();
		// For intervals only the endpoints are checked; any other value is checked as a single
		// point using the top-level settings.
		if (tsettings.isBasicInterval() || tsettings.isBasicRecurrentInterval()) {
			ISO8601TimeInterface itime1 = tval.getTime1();
			ISO8601TimeInterface itime2 = tval.getTime2();
			/*
			 * The start and end points of the interval value shall have the
			 * same time properties.
			 */
			if (tsettings.isIntervalTypeStartEnd()) {
				// The settings of the two endpoints must compare equal under compareInstantSetting
				// before either endpoint is range-checked.
				if (!itime1.getTimeSettings().compareInstantSetting(itime2.getTimeSettings())) {
					throw new BadTimeValueException("the start and end points of the interval value "
									+ "shall have the same time properties");
				}
				validateDateTime(itime1, itime1.getTimeSettings());
				validateDateTime(itime2, itime2.getTimeSettings());
			} else if (tsettings.isIntervalTypeStartDuration()) {
				// Only time1 is range-checked for this form.
				validateDateTime(itime1, itime1.getTimeSettings());
			} else if (tsettings.isIntervalTypeDurationEnd()) {
				// Only time2 is range-checked for this form.
				validateDateTime(itime2, itime2.getTimeSettings());
			}
		} else {
			validateDateTime(tval.getTime1(), tsettings);
		}
		// The result is true whenever the method returns; every failure is reported by exception.
		return true;
	}

	/*
	 * Validate date/time values, including values combining date and time.
	 */
	boolean validateDateTime(ISO8601TimeInterface time,
			TimeSettings tsettings) throws BadTimeValueException {
		// A combined date-time needs a date that names a day (year-week-day, year-month-day or
		// year-day), so a year-month date with a time of day throws; both date and time ranges are
		// then checked. Settings matching none of the three branches pass without checks.
		if (tsettings.isBasicDateTime()) {
			if (!(tsettings.isDateYearWeekDay()
					|| tsettings.isDateYearMonthDay() || tsettings
					.isDateYearDay())) {
				throw new BadTimeValueException("A time of day component shall be absent because "
								+ "a day is not specified in the date component in the time value");
			}
			validateDate(time);
			validateTimeValue(time);
		} else if (tsettings.isBasicDate()) {
			validateDate(time);
		} else if (tsettings.isBasicTime()) {
			validateTimeValue(time);
		}
		return true;
	}

	/*
	 * Validate the day/month value. In general, appropriate range checks are
	 * performed to see if date components are valid.
	 */
	boolean validateDate(ISO8601TimeInterface time) throws BadTimeValueException {
		/* Maximum number of days of each month; February allows 29 */
		int Days_number_of_month[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		int month = time.get(2);
		if (month != UNDEFINED && (month < 1 || month > 12)) {
			throw new BadTimeValueException("The month component shall be between 1 and 12");
		}
		int week = time.get(3);
		if (week != UNDEFINED && (week < 1 || week > 53)) {
			throw new BadTimeValueException(
					"The week component shall be between 1 and 53");
		}
		int dayofyear = time.get(5);
		if (dayofyear != UNDEFINED && (dayofyear < 1 || dayofyear > 366)) {
			throw new BadTimeValueException(
					"The day of year component shall be between 1 and 366");
		}

		int dayofweek = time.get(6);
		if (dayofweek != UNDEFINED && (dayofweek < 1 || dayofweek > 7)) {
			throw new BadTimeValueException(
					"The day of week component shall be between 1 and 7");
		}
		// The day of month is checked against that month's maximum, so month 2 with day 30 throws
		// because the limit is 29. February 29 passes in any year, since the year is not
		// consulted.
		int dayofmonth = time.get(4);
		if (dayofmonth != UNDEFINED && (dayofmonth < 1 || dayofmonth > Days_number_of_month[month - 1])) {
			throw new BadTimeValueException("the day of the month " + month +
					" shall be between 1 and "
					+ Days_number_of_month[month - 1]);
		}

		return true;
	}

	/* This method validates the time component of the date/time values */
	boolean validateTimeValue(ISO8601TimeInterface time) throws BadTimeValueException {
		// Hour 24 is allowed only as the end of a day: minutes, seconds and fraction must then be
		// zero, so 24:00:00 passes and 24:30 throws.
		int hour = time.get(7);
		if (hour != UNDEFINED && (hour < 0 || hour > 24)) {
			throw new BadTimeValueException("The hour component of the time value shall be between 00 and 24");
		}
		int min = time.get(8);
		if (min != UNDEFINED) {
			if (min < 0 || min > 59) {
				throw new BadTimeValueException(
						"The minute component of the time value " +
						 " shall be between 00 and 59");
			} else if (hour == 24 && min > 0) {
				throw new BadTimeValueException(
						"The minutes in " + "the value representing the end of a calendar day "
								+ "shall contain only zeros");
			}
		}
		int second = time.get(9);
		if (second != UNDEFINED) {
			// A second value of 60 is accepted, as in 23:59:60.
			if (second < 0 || second > 60) {
				throw new BadTimeValueException("The second component of the time value  shall be between 00 and 60");
			} else if (hour == 24 && second > 0) {
				throw new BadTimeValueException("The seconds in the value "
								+ "representing the end of a calendar day "
								+ "shall contain only zeros");
			}
		}
		int millis = time.get(11);
		// Unlike the other components, millis is not compared with UNDEFINED; an absent fraction
		// still passes because Integer.MIN_VALUE is not above zero.
		if (hour == 24 && millis > 0) {
			throw new BadTimeValueException("The decimal fraction in "
					+ "the value representing the end of a calendar day "
					+ "shall contain only zeros");
		}

		int utcontime = time.get(12);
		// Offsets outside -900 to 900 are rejected. An absent offset equals UNDEFINED and passes
		// both clauses, because Integer.MIN_VALUE is not above 900.
		if ((utcontime != UNDEFINED && utcontime < -900) || (utcontime > 900))
		{
			throw new BadTimeValueException("Time differences from UTC in the "
					+ "range -15 to +15 hours are only supported");
		}
		return true;
	}

	/**
	 * Shared instance created once when the class loads and returned by getInstance.
	 */
	static EXerPrimitive c_primitive = new EXerISO8601String();
}
