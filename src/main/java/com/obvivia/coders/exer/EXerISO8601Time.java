/*
 * Converts TIME, DATE, TIME-OF-DAY, DATE-TIME and DURATION values to and from text, using the
 * first tag of the value's built-in type to choose the parser. encode optionally range-checks the
 * value, formats it with ISO8601TimeFormat and writes it as characters. decode reads the string,
 * parses it into a value and optionally range-checks the result. Range errors become _bad_time,
 * and text that fails to parse becomes _inval_enc.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.ISO8601Time;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.ISO8601TimeFormat;

import java.io.IOException;

/**
 * Encodes and decodes TIME, DATE, TIME-OF-DAY, DATE-TIME and DURATION values as text, choosing the
 * parser by the universal tag of the type.
 */
public class EXerISO8601Time extends EXerPrimitive {
	/**
	 * Returns the shared instance in c_primitive.
	 */
	static EXerPrimitive getInstance() {
		return c_primitive;
	}

	protected void encode(EXerCoder coder, AbstractData data, TypeInfo type,
	                      EXerWriter writer) throws EncoderException {
		try {
			AbstractISO8601Time time = (AbstractISO8601Time) data;
			// Checked before formatting so that an out-of-range value is never written.
			if (coder.constraintsEnabled()) {
				validateTime(time);
			}
			String value = formatTime(time);
			writer.characters(value, 65536);
		} catch (BadTimeValueException e) {
			throw new EncoderException(ExceptionDescriptor._bad_time, null,
					e.getMessage());
		} catch (Exception e) {
			// Reached for any exception other than BadTimeValueException, which the earlier catch
			// has already mapped to _bad_time.
			throw EncoderException.wrapException(e);
		}
	}

	final boolean validateTime(AbstractISO8601Time time)
	throws BadTimeValueException
	{
		TypeInfo type = (time == null) ? null : time.getBuiltinTypeInfo();
		// A null type gives tag 0, which is not 34, so all the calendar checks run.
		short tag = (type != null) ? type.getTags().getTag(0) : 0;

		// tag 34 is DURATION, which has no calendar range checks
		if (tag != 34) {
			// YEAR check : 4 digits
			int year = time.get(1);
			// A component equal to Integer.MIN_VALUE is absent and skipped; a present year must be
			// 1582 to 9999, so 1581 or 10000 throws.
			if (year != Integer.MIN_VALUE && (year < 1582 || year > 9999)) {
				throw new BadTimeValueException("The year component of " +
						"the time value " +
						 "shall be between 1582 and 9999");
			}
			// MONTH check
			int month = time.get(2);
			if (month != Integer.MIN_VALUE && (month < 1 || month > 12)) {
				throw new BadTimeValueException("The month component of " +
						"the time value " +
						 "shall be between 01 and 12");
			}
			// DAY OF MONTH check
			int day = time.get(4);
			// The day is checked only against 31 here, with no per-month limit, so month 2 with
			// day 31 passes.
			if (day != Integer.MIN_VALUE && (day < 1 || day > 31)) {
				throw new BadTimeValueException("The day component of " +
						"the time value " +
						 "shall be between 01 and 31");
			}

			// HOUR check
			int hour = time.get(7);
			if (hour != Integer.MIN_VALUE && (hour < 0 || hour > 24)) {
				throw new BadTimeValueException("The hour component of " +
						"the time value " +
						 "shall be between 00 and 24");
			}

			// MINUTES check
			int min = time.get(8);
			if (min != Integer.MIN_VALUE && (min < 0 || min > 59)) {
				throw new BadTimeValueException("The minute component of " +
						"the time value " +
						 "shall be between 00 and 59");
			}

			// SECONDS check
			int second = time.get(9);
			// A second value of 60 is allowed.
			if (second != Integer.MIN_VALUE && (second < 0 || second > 60)) {
				throw new BadTimeValueException("The second component of " +
						"the time value " +
						 "shall be between 00 and 60");
			}
		}
		return true;
	}

	protected AbstractData decode(EXerCoder coder, AbstractData data,
	                              TypeInfo typeInfo, EXerReader reader) throws DecoderException, IOException {
		AbstractISO8601Time t = (AbstractISO8601Time) data;
		try {
			String stime = coder.getString(reader, 32);
			// decode returns the object parseTime yields, not data itself.
			AbstractISO8601Time etime = (AbstractISO8601Time) parseTime(stime, t);
			if (coder.constraintsEnabled()) {
				validateTime(etime);
			}
			return etime;
		} catch (BadTimeValueException e) {
			throw new DecoderException(ExceptionDescriptor._bad_time, null,
					e.getMessage());
		} catch (BadTimeFormatException e) {
			// Text that cannot be parsed is reported as an invalid encoding, separately from range
			// errors.
			throw new DecoderException(ExceptionDescriptor._inval_enc, null,
					e.getMessage());
		}
		}

	final String formatTime(AbstractISO8601Time time)
	throws BadTimeValueException
	{
		// Formatting is fully delegated; a BadTimeValueException raised here reaches encode's
		// _bad_time handler.
		return ISO8601TimeFormat.formatAbstractISO8601Time(time, false);
	}

	protected ISO8601TimeInterface parseTime(String stime, AbstractISO8601Time dtime)
	throws BadTimeFormatException, DecoderException
	{
		TypeInfo type = (dtime == null) ? null : dtime.getBuiltinTypeInfo();
		short tag = (type != null) ? type.getTags().getTag(0) : 0;

		// the universal tag selects the time subtype
		switch (tag) {
			// Tag 14 uses parseISO8601Time and needs dtime to be an ISO8601Time, otherwise the
			// cast throws. Tags 31 to 34 select the date, time-of-day, date-time and duration
			// parsers.
			case 14:
				return ISO8601TimeFormat.parseISO8601Time(stime, (ISO8601Time) dtime);

			case 31:
				return ISO8601TimeFormat.parseISO8601Date(stime, dtime, false);

			case 32:
				return ISO8601TimeFormat.parseISO8601TimeOfDay(stime, dtime, false);

			case 33:
				return ISO8601TimeFormat.parseISO8601DateTime(stime, dtime, false);

			case 34:
				return ISO8601TimeFormat.parseISO8601Duration(stime, dtime, false);
		}
		// A type with no tag, or a tag other than 14 and 31 to 34, cannot be parsed and is reported
		// as a tag mismatch.
		throw new DecoderException(ExceptionDescriptor._tag_mismatch, stime);
	}

	/**
	 * Shared instance created once when the class loads and returned by getInstance.
	 */
	static EXerPrimitive c_primitive = new EXerISO8601Time();
}
