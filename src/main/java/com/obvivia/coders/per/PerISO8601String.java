package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601Time;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.PERTime;
import com.obvivia.metadata.TimeInfo;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.ISO8601TimeFormat;

import java.io.IOException;

/**
 * PER encoding and decoding of the TIME type, and the base of PerISO8601Time for the useful time
 * types (X.691 clause 32). A time type whose property settings fix one of the encoding types of
 * X.691 (its PERTime) is sent as the components of that encoding type: a DATE as year, month and
 * day, a TIME-OF-DAY as hours, minutes and seconds, a DURATION as its optional components, and
 * so on. The year of a Year=Basic date is a CHOICE of four ranges. Any other TIME value is sent as
 * its text, in the character form of GeneralizedTime. A recurring interval (encoding types 44 to
 * 53) is sent as its number of recurrences, INTEGER OPTIONAL (absent when unlimited), and then as
 * the interval of the encoding type ten before it.
 */
class PerISO8601String extends PerCoderPrimitive
{
	static PerCoderPrimitive getInstance()
	{
		return c_primitive;
	}

	//~~ Component numbers of ISO8601TimeInterface-----------------------------

	static final int cYEAR = 1;
	static final int cMONTH = 2;
	static final int cWEEK = 3;
	static final int cDAY = 4;
	static final int cYEAR_DAY = 5;
	static final int cWEEK_DAY = 6;
	static final int cHOUR = 7;
	static final int cMINUTE = 8;
	static final int cSECOND = 9;
	static final int cFRACTION_DIGITS = 10;
	static final int cFRACTION = 11;
	static final int cDIFFERENCE = 12;
	static final int cUTC = 13;
	static final int cCENTURY = 14;

	static final int cUNSET = Integer.MIN_VALUE;

	/**
	 * The components of the DURATION-INTERVAL encoding, in order; the fractional part follows.
	 */
	static final int[] cDURATION_FIELDS = { cYEAR, cMONTH, cWEEK, cDAY, cHOUR, cMINUTE, cSECOND };

	//~~ Methods----------------------------------------------------------------

	int encode(PerCoder coder, AbstractData val, TypeInfo typeInfo,
		OutputBitStream out) throws EncoderException
	{
		try
		{
			return encodeTime(coder, ISO8601TimeFormat.formatISO8601String((ISO8601String) val),
				(TimeInfo) typeInfo, out);
		}
		catch (BadTimeValueException ex)
		{
			throw EncoderException.wrapException(new EncoderException(
				ExceptionDescriptor._bad_time, null, ex.getMessage()), ex);
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}
	}

	AbstractData decode(PerCoder coder, InputBitStream in, AbstractData val,
		TypeInfo typeInfo) throws DecoderException
	{
		((ISO8601String) val).setValue(decodeTime(coder, in, val, typeInfo));
		return val;
	}

	/**
	 * Encodes the text of a time value by the PER encoding of its type.
	 */
	final int encodeTime(PerCoder coder, String text, TimeInfo info, OutputBitStream out)
		throws EncoderException
	{
		PERTime	perTime = (info == null) ? null : info.getPERTime();

		if (perTime == null)
		{
			return ((PerTime) PerGeneralizedTime.c_primitive).encodeTime(coder, text, out);
		}
		try
		{
			GenericISO8601Value	value = new GenericISO8601Value(text);
			int	encoding = perTime.getEncoding();
			int	numWritten = 0;

			if (encoding >= PERTime.cREC_START_END_DATE_INTERVAL)
			{
				// getRecurrenceCount gives the digits of the number, 0 for unlimited.
				int	digits = value.getRecurrenceCount();

				if (digits == cUNSET)
				{
					throw new BadTimeValueException("the time value is not a recurring interval");
				}
				out.writeBit(digits > 0);
				numWritten = 1 + ((digits > 0) ?
					coder.encodeUnconstrainedWholeNumber(value.getRecurrenceDigits(), out) : 0);
				encoding -= PERTime.cREC_START_END_DATE_INTERVAL - PERTime.cSTART_END_DATE_INTERVAL;
			}
			if (encoding == PERTime.cDURATION_INTERVAL)
			{
				return numWritten + encodeDuration(coder, part(value.getDuration1()), out);
			}
			if (encoding <= PERTime.cDATE_TIME)
			{
				return encodePoint(coder, part(value.getTime1()), perTime, encoding, out);
			}

			// Intervals: start and end, start and duration, duration and end; the points are
			// dates, times or both.
			int	point = pointEncoding(encoding);

			if (encoding <= PERTime.cSTART_END_DATE_TIME_INTERVAL)
			{
				numWritten += encodePoint(coder, part(value.getTime1()), perTime, point, out);
				numWritten += encodePoint(coder, part(value.getTime2()), perTime, point, out);
			}
			else if (encoding <= PERTime.cSTART_DATE_TIME_DURATION_INTERVAL)
			{
				numWritten += encodePoint(coder, part(value.getTime1()), perTime, point, out);
				numWritten += encodeDuration(coder, part(value.getDuration1()), out);
			}
			else
			{
				numWritten += encodeDuration(coder, part(value.getDuration1()), out);
				numWritten += encodePoint(coder, part(value.getTime2()), perTime, point, out);
			}
			return numWritten;
		}
		catch (BadTimeFormatException ex)
		{
			throw EncoderException.wrapException(new EncoderException(
				ExceptionDescriptor._bad_time, null, ex.getMessage()), ex);
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}
	}

	/**
	 * Decodes a time value by the PER encoding of its type and returns its text, in the extended
	 * notation.
	 */
	final String decodeTime(PerCoder coder, InputBitStream in, AbstractData data,
		TypeInfo typeInfo) throws DecoderException
	{
		TimeInfo	info = (TimeInfo) typeInfo;
		PERTime	perTime = (info == null) ? null : info.getPERTime();

		if (perTime == null)
		{
			return ((PerTime) PerGeneralizedTime.c_primitive).decodeTime(coder, in);
		}
		try
		{
			TimeSettings	settings = info.getTimeSettings();
			int	encoding = perTime.getEncoding();
			String	recurrence = "";

			if (encoding >= PERTime.cREC_START_END_DATE_INTERVAL)
			{
				// The number of recurrences is written with at least the digits of Recurrence=Rn.
				StringBuffer	number = new StringBuffer(in.readBit() ? Long.toString(
					checked(coder.decodeUnconstrainedWholeNumber(in), 0, Integer.MAX_VALUE)) : "");

				while (number.length() > 0 && settings != null
					&& number.length() < settings.getRecurrenceDigits())
				{
					number.insert(0, '0');
				}
				recurrence = "R" + number + '/';
				encoding -= PERTime.cREC_START_END_DATE_INTERVAL - PERTime.cSTART_END_DATE_INTERVAL;
			}
			if (encoding == PERTime.cDURATION_INTERVAL)
			{
				return recurrence + decodeDuration(coder, in);
			}
			if (encoding <= PERTime.cDATE_TIME)
			{
				return decodePoint(coder, in, perTime, encoding, settings);
			}

			int	point = pointEncoding(encoding);

			if (encoding <= PERTime.cSTART_END_DATE_TIME_INTERVAL)
			{
				String	start = recurrence + decodePoint(coder, in, perTime, point, settings);

				return start + '/' + decodePoint(coder, in, perTime, point, settings);
			}
			if (encoding <= PERTime.cSTART_DATE_TIME_DURATION_INTERVAL)
			{
				String	start = recurrence + decodePoint(coder, in, perTime, point, settings);

				return start + '/' + decodeDuration(coder, in);
			}

			String	duration = recurrence + decodeDuration(coder, in);

			return duration + '/' + decodePoint(coder, in, perTime, point, settings);
		}
		catch (BadTimeValueException ex)
		{
			throw new DecoderException(ExceptionDescriptor._bad_time, null, ex.getMessage());
		}
		catch (Exception ex)
		{
			throw DecoderException.wrapException(ex);
		}
	}

	/**
	 * The encoding of the end points of an interval: the date, the time, or the date and time
	 * encoding named by the PERTime.
	 */
	private int pointEncoding(int encoding)
	{
		// Each kind of interval comes in three, by its points: 34 to 36, then 38 to 40 and 41
		// to 43 after the duration alone (37).
		int	first = (encoding < PERTime.cDURATION_INTERVAL) ?
			PERTime.cSTART_END_DATE_INTERVAL : PERTime.cSTART_DATE_DURATION_INTERVAL;

		switch ((encoding - first) % 3)
		{
			case 0:
				return -PERTime.cDATE;
			case 1:
				return -PERTime.cHOURS;
			default:
				return PERTime.cDATE_TIME;
		}
	}

	/**
	 * A part the text of the value lacks cannot be encoded.
	 */
	private ISO8601TimeInterface part(ISO8601TimeInterface part) throws BadTimeValueException
	{
		if (part == null)
		{
			throw new BadTimeValueException("the time value lacks a part its type requires");
		}
		return part;
	}

	//~~ Time points------------------------------------------------------------

	/**
	 * Encodes a time point. A negative encoding stands for the date (-cDATE) or time (-cHOURS)
	 * encoding of the PERTime; cDATE_TIME for both, in that order.
	 */
	private int encodePoint(PerCoder coder, ISO8601TimeInterface t, PERTime perTime,
		int encoding, OutputBitStream out)
		throws EncoderException, IOException, BadTimeValueException
	{
		if (encoding == -PERTime.cDATE || encoding == PERTime.cDATE_TIME)
		{
			int	numWritten = encodeDate(coder, t, partEncoding(perTime.getDateEncoding()), out);

			if (encoding == -PERTime.cDATE)
			{
				return numWritten;
			}
			return numWritten + encodeTimeOfDay(coder, t,
				partEncoding(perTime.getTimeEncoding()), out);
		}
		if (encoding == -PERTime.cHOURS)
		{
			return encodeTimeOfDay(coder, t, partEncoding(perTime.getTimeEncoding()), out);
		}
		if (encoding < PERTime.cHOURS)
		{
			return encodeDate(coder, t, encoding, out);
		}
		return encodeTimeOfDay(coder, t, encoding, out);
	}

	private String decodePoint(PerCoder coder, InputBitStream in, PERTime perTime, int encoding,
		TimeSettings settings) throws DecoderException, IOException, BadTimeValueException
	{
		ISO8601Time	t = new ISO8601Time();

		if (encoding == -PERTime.cDATE || encoding == PERTime.cDATE_TIME)
		{
			decodeDate(coder, in, t, partEncoding(perTime.getDateEncoding()));
			if (encoding == PERTime.cDATE_TIME)
			{
				decodeTimeOfDay(coder, in, t, partEncoding(perTime.getTimeEncoding()), settings);
			}
		}
		else if (encoding == -PERTime.cHOURS)
		{
			decodeTimeOfDay(coder, in, t, partEncoding(perTime.getTimeEncoding()), settings);
		}
		else if (encoding < PERTime.cHOURS)
		{
			decodeDate(coder, in, t, encoding);
		}
		else
		{
			decodeTimeOfDay(coder, in, t, encoding, settings);
		}
		return ISO8601TimeFormat.formatAbstractISO8601Time(t, false);
	}

	/**
	 * The PERTime of a type whose values join a date and a time names the encoding of each part.
	 */
	private int partEncoding(int encoding) throws BadTimeValueException
	{
		if (encoding == 0)
		{
			throw new BadTimeValueException("the PER encoding of a part of the time type is not given");
		}
		return encoding;
	}

	/**
	 * Encoding types 1 to 14: a century, or a year (a CHOICE of four ranges when Year=Basic, an
	 * unconstrained INTEGER otherwise) with a month, month and day, day of the year, week, or week
	 * and day of the week.
	 */
	private int encodeDate(PerCoder coder, ISO8601TimeInterface t, int encoding,
		OutputBitStream out) throws EncoderException, IOException
	{
		if (encoding == PERTime.cCENTURY)
		{
			return constrained(coder, t, cCENTURY, 0, 99, out);
		}
		if (encoding == PERTime.cANY_CENTURY)
		{
			return coder.encodeUnconstrainedWholeNumber(component(t, cCENTURY), out);
		}

		int	numWritten;

		if ((encoding & 1) == 1)
		{
			long	year = component(t, cYEAR);
			int	choice = (year >= 2005 && year <= 2020) ? 0 :
				(year >= 2021 && year <= 2276) ? 1 : (year >= 1749 && year <= 2004) ? 2 : 3;

			numWritten = coder.encodeConstrainedWholeNumber(choice, 0, 3, out);
			numWritten += (choice == 3) ? coder.encodeUnconstrainedWholeNumber(year, out) :
				coder.encodeConstrainedWholeNumber(year, cYEAR_LOWER[choice],
					cYEAR_LOWER[choice] + cYEAR_SPAN[choice] - 1, out);
		}
		else
		{
			numWritten = coder.encodeUnconstrainedWholeNumber(component(t, cYEAR), out);
		}

		switch ((encoding - PERTime.cYEAR) / 2)
		{
			case 1:
				numWritten += constrained(coder, t, cMONTH, 1, 12, out);
				break;
			case 2:
				numWritten += constrained(coder, t, cMONTH, 1, 12, out);
				numWritten += constrained(coder, t, cDAY, 1, 31, out);
				break;
			case 3:
				numWritten += constrained(coder, t, cYEAR_DAY, 1, 366, out);
				break;
			case 4:
				numWritten += constrained(coder, t, cWEEK, 1, 53, out);
				break;
			case 5:
				numWritten += constrained(coder, t, cWEEK, 1, 53, out);
				numWritten += constrained(coder, t, cWEEK_DAY, 1, 7, out);
				break;
			default:
				break;
		}
		return numWritten;
	}

	private void decodeDate(PerCoder coder, InputBitStream in, ISO8601Time t, int encoding)
		throws DecoderException, IOException
	{
		if (encoding == PERTime.cCENTURY)
		{
			constrained(coder, in, t, cCENTURY, 0, 99);
			return;
		}
		if (encoding == PERTime.cANY_CENTURY)
		{
			t.set(cCENTURY, intValue(coder.decodeUnconstrainedWholeNumber(in)));
			return;
		}
		if ((encoding & 1) == 1)
		{
			int	choice = (int) coder.decodeConstrainedWholeNumber(in, 0, 3);

			t.set(cYEAR, intValue((choice == 3) ? coder.decodeUnconstrainedWholeNumber(in) :
				coder.decodeConstrainedWholeNumber(in, cYEAR_LOWER[choice],
					cYEAR_LOWER[choice] + cYEAR_SPAN[choice] - 1)));
		}
		else
		{
			t.set(cYEAR, intValue(coder.decodeUnconstrainedWholeNumber(in)));
		}

		switch ((encoding - PERTime.cYEAR) / 2)
		{
			case 1:
				constrained(coder, in, t, cMONTH, 1, 12);
				break;
			case 2:
				constrained(coder, in, t, cMONTH, 1, 12);
				constrained(coder, in, t, cDAY, 1, 31);
				break;
			case 3:
				constrained(coder, in, t, cYEAR_DAY, 1, 366);
				break;
			case 4:
				constrained(coder, in, t, cWEEK, 1, 53);
				break;
			case 5:
				constrained(coder, in, t, cWEEK, 1, 53);
				constrained(coder, in, t, cWEEK_DAY, 1, 7);
				break;
			default:
				break;
		}
	}

	/**
	 * Encoding types 15 to 32, in threes (local time, UTC, local time and difference) for hours;
	 * hours and minutes; hours, minutes and seconds; and the same three with a fraction of the
	 * last component, an INTEGER (0..999, ..., 1000..MAX) of the digits Time=...Fn gives. A
	 * difference from UTC follows the local time as TIME-DIFFERENCE: its OPTIONAL minutes bit,
	 * the sign, hours (0..15) and minutes (1..59).
	 */
	private int encodeTimeOfDay(PerCoder coder, ISO8601TimeInterface t, int encoding,
		OutputBitStream out) throws EncoderException, IOException
	{
		int	form = (encoding - PERTime.cHOURS) % 3;
		int	fields = (encoding - PERTime.cHOURS) / 3;
		int	numWritten = constrained(coder, t, cHOUR, 0, 24, out);

		if (fields % 3 >= 1)
		{
			numWritten += constrained(coder, t, cMINUTE, 0, 59, out);
		}
		if (fields % 3 == 2)
		{
			numWritten += constrained(coder, t, cSECOND, 0, 60, out);
		}
		if (fields >= 3)
		{
			long	fraction = component(t, cFRACTION);
			boolean	extension = fraction > 999;

			out.writeBit(extension);
			numWritten += 1 + (extension ? coder.encodeUnconstrainedWholeNumber(fraction, out) :
				coder.encodeConstrainedWholeNumber(fraction, 0, 999, out));
		}
		if (form == 2)
		{
			long	difference = component(t, cDIFFERENCE);
			long	magnitude = Math.abs(difference);

			out.writeBit(magnitude % 60 != 0);
			out.writeBit(difference < 0);
			numWritten += 2;
			if (magnitude / 60 > 15)
			{
				throw new EncoderException(ExceptionDescriptor._bad_time, null,
					"time difference " + difference + " minutes");
			}
			numWritten += coder.encodeConstrainedWholeNumber(magnitude / 60, 0, 15, out);
			if (magnitude % 60 != 0)
			{
				numWritten += coder.encodeConstrainedWholeNumber(magnitude % 60, 1, 59, out);
			}
		}
		return numWritten;
	}

	private void decodeTimeOfDay(PerCoder coder, InputBitStream in, ISO8601Time t, int encoding,
		TimeSettings settings) throws DecoderException, IOException
	{
		int	form = (encoding - PERTime.cHOURS) % 3;
		int	fields = (encoding - PERTime.cHOURS) / 3;

		constrained(coder, in, t, cHOUR, 0, 24);
		if (fields % 3 >= 1)
		{
			constrained(coder, in, t, cMINUTE, 0, 59);
		}
		if (fields % 3 == 2)
		{
			constrained(coder, in, t, cSECOND, 0, 60);
		}
		if (fields >= 3)
		{
			long	fraction = in.readBit() ? coder.decodeUnconstrainedWholeNumber(in) :
				checked(coder.decodeConstrainedWholeNumber(in, 0, 999), 0, 999);
			int	digits = (settings == null) ? 0 : settings.getTimeDigits();

			// The number of digits comes from the type; a value with more digits shows them all.
			t.set(cFRACTION_DIGITS, Math.max(digits, Long.toString(fraction).length()));
			t.set(cFRACTION, intValue(fraction));
		}
		if (form == 1)
		{
			t.set(cUTC, 1);
		}
		else if (form == 2)
		{
			boolean	minutes = in.readBit();
			boolean	negative = in.readBit();
			long	difference = 60 * coder.decodeConstrainedWholeNumber(in, 0, 15);

			if (minutes)
			{
				difference += checked(coder.decodeConstrainedWholeNumber(in, 1, 59), 1, 59);
			}
			t.set(cDIFFERENCE, (int) (negative ? -difference : difference));
		}
	}

	//~~ Durations--------------------------------------------------------------

	/**
	 * Encoding type 37, DURATION-INTERVAL: a bit for each of years, months, weeks, days, hours,
	 * minutes, seconds and the fractional part, then the present ones as INTEGER (0..MAX); the
	 * fractional part as its number of digits, INTEGER (1..MAX), and its value, INTEGER
	 * (0..MAX).
	 */
	private int encodeDuration(PerCoder coder, ISO8601TimeInterface t, OutputBitStream out)
		throws EncoderException, IOException
	{
		int	numWritten = 0;
		boolean	fraction = t.get(cFRACTION_DIGITS) != cUNSET;

		for (int i = 0; i < cDURATION_FIELDS.length; i++)
		{
			out.writeBit(t.get(cDURATION_FIELDS[i]) != cUNSET);
		}
		out.writeBit(fraction);
		numWritten += cDURATION_FIELDS.length + 1;

		for (int i = 0; i < cDURATION_FIELDS.length; i++)
		{
			if (t.get(cDURATION_FIELDS[i]) != cUNSET)
			{
				numWritten += coder.encodeSemiconstrainedWholeNumber(
					checked(t, cDURATION_FIELDS[i], 0, Integer.MAX_VALUE), 0, out);
			}
		}
		if (fraction)
		{
			numWritten += coder.encodeSemiconstrainedWholeNumber(
				checked(t, cFRACTION_DIGITS, 1, Integer.MAX_VALUE), 1, out);
			numWritten += coder.encodeSemiconstrainedWholeNumber(
				checked(t, cFRACTION, 0, Integer.MAX_VALUE), 0, out);
		}
		return numWritten;
	}

	private String decodeDuration(PerCoder coder, InputBitStream in)
		throws DecoderException, IOException, BadTimeValueException
	{
		ISO8601Time	t = new ISO8601Time();
		boolean[]	present = new boolean[cDURATION_FIELDS.length + 1];

		for (int i = 0; i < present.length; i++)
		{
			present[i] = in.readBit();
		}
		t.setDuration(true);
		for (int i = 0; i < cDURATION_FIELDS.length; i++)
		{
			if (present[i])
			{
				t.set(cDURATION_FIELDS[i], intValue(coder.decodeSemiConstrainedWholeNumber(in, 0)));
			}
		}
		if (present[cDURATION_FIELDS.length])
		{
			t.set(cFRACTION_DIGITS, intValue(coder.decodeSemiConstrainedWholeNumber(in, 1)));
			t.set(cFRACTION, intValue(coder.decodeSemiConstrainedWholeNumber(in, 0)));
		}
		return ISO8601TimeFormat.formatAbstractISO8601Time(t, false);
	}

	//~~ Components-------------------------------------------------------------

	/**
	 * A component the encoding needs; an absent one is an error.
	 */
	private long component(ISO8601TimeInterface t, int field) throws EncoderException
	{
		int	value = t.get(field);

		if (value == cUNSET)
		{
			throw new EncoderException(ExceptionDescriptor._bad_time, null,
				"the time value lacks component " + field + " that its type requires");
		}
		return value;
	}

	private long checked(ISO8601TimeInterface t, int field, long lower, long upper)
		throws EncoderException
	{
		long	value = component(t, field);

		if (value < lower || value > upper)
		{
			throw new EncoderException(ExceptionDescriptor._bad_time, null,
				"component " + field + " = " + value);
		}
		return value;
	}

	private int constrained(PerCoder coder, ISO8601TimeInterface t, int field, long lower,
		long upper, OutputBitStream out) throws EncoderException, IOException
	{
		return coder.encodeConstrainedWholeNumber(checked(t, field, lower, upper), lower, upper, out);
	}

	/**
	 * A field of a range that is not a power of two can carry a value past its upper bound.
	 */
	private long checked(long value, long lower, long upper) throws DecoderException
	{
		if (value < lower || value > upper)
		{
			throw new DecoderException(ExceptionDescriptor._bad_time, null, Long.toString(value));
		}
		return value;
	}

	private void constrained(PerCoder coder, InputBitStream in, ISO8601Time t, int field,
		long lower, long upper) throws DecoderException, IOException
	{
		t.set(field, (int) checked(coder.decodeConstrainedWholeNumber(in, lower, upper), lower, upper));
	}

	private int intValue(long value) throws DecoderException
	{
		if (value < Integer.MIN_VALUE + 1 || value > Integer.MAX_VALUE)
		{
			throw new DecoderException(ExceptionDescriptor._bad_time, null, Long.toString(value));
		}
		return (int) value;
	}

	//~~ Static fields----------------------------------------------------------

	/**
	 * The ranges of the first three alternatives of the year CHOICE: immediate (2005..2020),
	 * near-future (2021..2276) and near-past (1749..2004). The fourth, remainder, is unconstrained.
	 */
	static final long[] cYEAR_LOWER = { 2005, 2021, 1749 };
	static final long[] cYEAR_SPAN = { 16, 256, 256 };

	static PerCoderPrimitive c_primitive = new PerISO8601String();
}
