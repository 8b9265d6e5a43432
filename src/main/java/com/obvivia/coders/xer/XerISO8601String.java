/*
 * Encodes and decodes ISO 8601 string values as XER text. When the coder has constraints enabled,
 * it also checks them through validateTime in both directions. validateTime parses the text into a
 * GenericISO8601Value and picks which points of an interval to check. It hands each of those
 * points to validateDateTime, which routes to validateDate and validateTimeValue according to the
 * date and time form in the point's settings.
 */
package com.obvivia.coders.xer;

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
import com.obvivia.util.ISO8601TimeFormat;

import java.io.IOException;

/**
 * Handles ISO8601String values for XER encoding and decoding.
 */
public class XerISO8601String extends XerString16 {

	/**
	 * The value returned from an Integer get() method to indicate
	 * that that time component has no value.
	 */
	public final static int UNDEFINED = Integer.MIN_VALUE;

	static XerPrimitive getInstance()
	{
		return (c_primitive);
	}

	public void encode (XerCoder coder, AbstractData value, TypeInfo sTypeInfo, XerWriter dest)
		throws EncoderException, IOException
	{
		ISO8601String v = (ISO8601String) value;

		try {
			// Validation runs before any text is produced, so an out-of-range value fails with
			// _bad_time and nothing is written.
			if (coder.constraintsEnabled()) {
				validateTime(v);
			}
			if (coder.isCanonical()) {
				// Canonical XER writes text rebuilt from the value's components rather than the
				// string as stored.
				String s = ISO8601TimeFormat.formatCanonicalISO8601String(v);
				encodeTime (coder, s, dest);
			}
			else {
				encodeTime (coder, v.stringValue(), dest);
			}
		} catch (BadTimeValueException e) {
			throw new EncoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
		}
	}

	public void encodeTime (XerCoder coder, String s, XerWriter dest)
		throws EncoderException, IOException
	{
		int len = s.length();

		for (int i = 0; i < len; ++i) {
			// The cast keeps only the low 8 bits of each char, so exactly one byte is written per
			// character.
			byte b = (byte) s.charAt(i);
			dest.write(b);
		}
	}


	public AbstractData decode (XerCoder coder, AbstractData value, TypeInfo sTypeInfo, XerReader src)
		throws DecoderException, IOException
	{
		ISO8601String v = (ISO8601String) value;

		try {
			// The inherited decoder's return is ignored; v is the same object as value, so the
			// check and the return below use that object.
			super.decode(coder, value, sTypeInfo, src);

			if (coder.constraintsEnabled()) {
				validateTime(v);
			}
			return v;

		} catch (BadTimeValueException e) {
			throw new DecoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
		}
	}


	/**
	 * @param value
	 *        The time value to validate
	 *
	 * @return true if valid
	 *
	 * @exception BadTimeValueException
	 *            if the time is invalid
	 *
	 */
	boolean validateTime (ISO8601String value) throws BadTimeValueException
	{
		String timeString = value.stringValue();
		
		// A recurrence count starting with zero is rejected before parsing: "R0/..." and "R05/..."
		// both fail here, while "R3/..." goes on to parsing.
		if(timeString.startsWith("R0")) {
			throw new BadTimeValueException(
				"The number identifying the recurrence digits after 'R' must be 1, 2, 3, etc or empty in the time value " + timeString);
		}
		
		// Parsing into a GenericISO8601Value checks the basic syntax.
		GenericISO8601Value genericValue;
		try {
			genericValue = new GenericISO8601Value(timeString);
		}catch(BadTimeFormatException e) {
			// A syntax error is turned into a value error, so encode and decode report it as
			// _bad_time like any range failure.
			throw new BadTimeValueException(e.toString());
		}
		
		TimeSettings timeSettings = genericValue.getTimeSettings();
		
		// A value that is neither an interval nor a recurrent interval is a single point and is
		// checked with the whole value's settings.
		if(!timeSettings.isBasicInterval() && !timeSettings.isBasicRecurrentInterval()){
			validateDateTime(genericValue.getTime1(),timeSettings);
		}
		else {
			ISO8601TimeInterface time1 = genericValue.getTime1();
			ISO8601TimeInterface time2 = genericValue.getTime2();
			if(timeSettings.isIntervalTypeStartEnd()){
				// Both ends of a start/end interval must share the same instant settings; each end
				// is then checked with its own settings.
				if(!time1.getTimeSettings().compareInstantSetting(time2.getTimeSettings())){
					throw new BadTimeValueException("the start and end points of the interval value shall have the same time properties");
				}
				validateDateTime(time1,time1.getTimeSettings());
				validateDateTime(time2,time2.getTimeSettings());
			}
			else if(timeSettings.isIntervalTypeStartDuration()){
				validateDateTime(time1,time1.getTimeSettings());
			}
			else if(timeSettings.isIntervalTypeDurationEnd()){
				validateDateTime(time2,time2.getTimeSettings());
			}
		}

		return (true);
	}
	
	boolean validateDateTime (ISO8601TimeInterface value, TimeSettings timeSettings) throws BadTimeValueException{
		// A date-time is accepted only when its date names a day (year-week-day, year-month-day or
		// year-day); any other date form combined with a time of day is rejected.
		if(timeSettings.isBasicDateTime()){
			if(timeSettings.isDateYearWeekDay()||timeSettings.isDateYearMonthDay()||timeSettings.isDateYearDay()){
				validateDate(value);
				validateTimeValue(value);
			}
			else{
				throw new BadTimeValueException("A time of day component shall be absent because a day is not specified in the date component in the time value");
			}
		}
		else if(timeSettings.isBasicDate()){
			validateDate(value);
		}
		else if(timeSettings.isBasicTime()){
			validateTimeValue(value);
		};
		return true;
	}
	
	boolean validateDate(ISO8601TimeInterface value) throws BadTimeValueException {
		// The table has no leap-year rule, so February allows day 29 in every year.
		int[] daysPerMonth = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		int comp = UNDEFINED;
		// component indices: 2 month, 3 week, 5 day of year, 6 day of week, 4 day of month
		int month = value.get(2);
		// UNDEFINED marks an absent component, so each range check applies only to components the
		// value actually carries.
		if (month != UNDEFINED) { 
			if (month < 1 || month > 12) {
				throw new BadTimeValueException("The month component shall be between 1 and 12");
			}
		}
		comp= value.get(3);
		if(comp!= UNDEFINED){
			if(comp<1||comp>53){
				throw new BadTimeValueException("The week component shall be between 1 and 53");
			}
		}
		comp = value.get(5);
		if(comp!=UNDEFINED){
			if(comp<1||comp >366){
				throw new BadTimeValueException("The day of year component shall be between 1 and 366");
			}
		}
		comp = value.get(6);
		if(comp!=UNDEFINED){
			if(comp<1||comp >7){
				throw new BadTimeValueException("The day of week component shall be between 1 and 7");
			}
		}
		
		int day = value.get(4);
		if (day != UNDEFINED) { 
			// Example: month 2 and day 30 read daysPerMonth[1], which is 29, so the error reads
			// "the day of the month 2 shall be between 1 and 29".
			if (day < 1 || day > daysPerMonth[month-1]) {
				throw new BadTimeValueException("the day of the month "+ month+" shall be between 1 and " + daysPerMonth[month-1]);
			}
		}
		return true;
	}
	
	boolean validateTimeValue(ISO8601TimeInterface value) throws BadTimeValueException {
		// component indices: 7 hour, 8 minute, 9 second, 11 fraction, 12 time zone
		int hour = value.get(7);
		// Hour 24 marks the end of a day, so later checks require zero minutes, seconds and
		// fraction: 24:00:00 passes, but 24:00:01 fails on the seconds check.
		if (hour != UNDEFINED) {
			if (hour < 0 || hour > 24) {
				throw new BadTimeValueException(
					"The hour component of the time value shall be between 00 and 24");
			}
		}
		int comp = value.get(8);
		if (comp != UNDEFINED) {
			if (comp < 0 || comp > 59) {
				throw new BadTimeValueException(
					"The minute component of the time value  shall be between 00 and 59");
			}
			if (hour == 24 && comp > 0) {
				throw new BadTimeValueException(
					"The minutes in the value representing the end of a calendar day shall contain only zeros");
			}
		}
		comp = value.get(9);
		if (comp != UNDEFINED) {
			// 60 is allowed so that a leap second passes.
			if (comp < 0 || comp > 60) {
				throw new BadTimeValueException(
					"The second component of the time value  shall be between 00 and 60");
			}
			if (hour == 24 && comp > 0) {
				throw new BadTimeValueException(
					"The seconds in the value representing the end of a calendar day shall contain only zeros");
			}
		}
		comp = value.get(11);
		if (hour == 24 && comp > 0) {
			throw new BadTimeValueException(
				"The decimal fraction in the value representing the end of a calendar day shall contain only zeros");
		}
		comp = value.get(12);
		if (comp != UNDEFINED) {
			// 900 is 15 × 60, so the offset is compared in minutes against the 15 hours named in
			// the message.
			if (comp < -900 || comp > 900) {
				throw new BadTimeValueException(
					"Time differences from UTC in the range -15 to +15 hours are only supported");
			}
		}
		return true;
	}

	static XerPrimitive c_primitive = new XerISO8601String();

}
