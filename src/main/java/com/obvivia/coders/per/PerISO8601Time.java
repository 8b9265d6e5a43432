/*
 * Encodes ISO 8601 time values as text through the inherited encodeTime routine, and decodes them
 * by reading the text and parsing it according to the first tag of the value's builtin type.
 * Component range checks run only when the coder has constraints enabled, both before encoding and
 * after parsing. Duration values skip those checks, and a tag with no parser case is rejected as a
 * bad time.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.ISO8601Time;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TimeInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.ISO8601TimeFormat;

/**
 * PER encoding and decoding implementation for ISO8601Time.
 */
public class PerISO8601Time extends PerISO8601String
{
	/**
	 * One shared instance serves every caller through getInstance.
	 */
	static PerCoderPrimitive c_primitive = new PerISO8601Time();
	
	static PerCoderPrimitive getInstance()
	{
		return c_primitive;
	}

	//~~ Methods----------------------------------------------------------------

	final boolean validateTime(AbstractISO8601Time time) throws BadTimeValueException
	{
		TypeInfo type = time == null ? null : time.getBuiltinTypeInfo();
		// The first tag of the builtin type selects the rules, and a missing type gives 0.
		int btype = type == null ? 0 : type.getTags().getTag(0);
		
		// tag 34 is the duration type, which has no calendar limits
		if (btype != 34)
		{
			// common time validation follows-----------------------------------
			// Integer.MIN_VALUE marks a component that is not present
			int	year = time.get(1);
	
			// A component that is absent skips its check, so a value holding only a year and month
			// is tested on those two alone.
			if (year != Integer.MIN_VALUE && (year < 1582 || year > 9999))
			{
				throw new BadTimeValueException("The year component of the time value shall be between 1582 and 9999");
			}
	
			int	month = time.get(2);
	
			if (month != Integer.MIN_VALUE && (month < 1 || month > 12))
			{
				throw new BadTimeValueException("The month component of the time value shall be between 01 and 12");
			}
	
			int	day = time.get(4);
	
			if (day != Integer.MIN_VALUE && (day < 1 || day > 31))
			{
				throw new BadTimeValueException("The day component of the time value shall be between 01 and 31");
			}
	
			int	hour = time.get(7);
	
			// The hour allows 24 and the second allows 60, and every range is inclusive.
			if (hour != Integer.MIN_VALUE && (hour < 0 || hour > 24))
			{
				throw new BadTimeValueException("The hour component of the time value shall be between 00 and 24");
			}
	
			int	minute = time.get(8);
	
			if (minute != Integer.MIN_VALUE && (minute < 0 || minute > 59))
			{
				throw new BadTimeValueException("The minute component of the time value shall be between 00 and 59");
			}
	
			int	second = time.get(9);
	
			if (second != Integer.MIN_VALUE && (second < 0 || second > 60))
			{
				throw new BadTimeValueException("The second component of the time value shall be between 00 and 60");
			}
		}
		// end of common time validation ------------------------------
		return true;
	}

	final int encode(PerCoder coder, AbstractData val, TypeInfo typeInfo, OutputBitStream out) throws EncoderException
	{
		int	numWritten	= 0;
		AbstractISO8601Time	time = (AbstractISO8601Time) val;

		try
		{
			// Validation is skipped unless constraints are enabled, so out-of-range components are
			// then encoded as they are formatted.
			if (coder.constraintsEnabled())
			{
				validateTime(time);
			}
			
			String strValue  = ISO8601TimeFormat.formatAbstractISO8601Time(time, false);
			numWritten = encodeTime(coder, strValue, (TimeInfo)typeInfo, out);
		}
		catch (BadTimeValueException ex)
		{
			// A range failure becomes a _bad_time EncoderException that carries the validator's
			// message, with the original exception passed in alongside it.
			throw EncoderException.wrapException(new EncoderException(
					ExceptionDescriptor._bad_time, null, ex.getMessage()), ex);
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}

		return numWritten;
	}

	final AbstractData decode(PerCoder coder, InputBitStream in, AbstractData cType,
		TypeInfo typeInfo) throws DecoderException
	{
		AbstractISO8601Time	time = (AbstractISO8601Time) cType;
		AbstractISO8601Time timeResult = null;

		try
		{
			// The decoded text is parsed against the caller's object, and the result of the parse
			// is what gets returned.
			timeResult = (AbstractISO8601Time)parseTime(decodeTime(coder, in, cType, typeInfo), time);

			if (coder.constraintsEnabled())
			{
				// Only the parsed result is checked, so the text is already consumed when
				// validation fails.
				validateTime(timeResult);
			}
		}
		catch (BadTimeValueException bex)
		{
			// A range failure maps to _bad_time, while a text that cannot be parsed maps to
			// _inval_enc.
			throw new DecoderException(ExceptionDescriptor._bad_time, null,
				bex.getMessage());
		}
		catch (BadTimeFormatException fex)
		{
			throw new DecoderException(ExceptionDescriptor._inval_enc, null,
				fex.getMessage());
		}

		return timeResult;
	}

	protected ISO8601TimeInterface parseTime(String timeValue, AbstractISO8601Time time) throws BadTimeFormatException, DecoderException
	{
		TypeInfo type = time == null ? null : time.getBuiltinTypeInfo();
		int btype = type == null ? 0 : type.getTags().getTag(0);
		ISO8601TimeInterface tval = null;
		
		// dispatch on the builtin type tag
		switch (btype)
		{
			case 14:
				// This is the only case that needs the ISO8601Time subtype for its parser.
				tval = ISO8601TimeFormat.parseISO8601Time(timeValue, (ISO8601Time) time);
				break;
			case 31:
				tval = ISO8601TimeFormat.parseISO8601Date(timeValue, time); 
				break;
			case 32:
				tval = ISO8601TimeFormat.parseISO8601TimeOfDay(timeValue, time);
				break;
			case 33:
				tval = ISO8601TimeFormat.parseISO8601DateTime(timeValue, time);
				break;
			case 34:
				tval = ISO8601TimeFormat.parseISO8601Duration(timeValue, time);
				break;
			default:
				// Any other tag, including 0 when the value has no type information, fails with no
				// message.
				throw new DecoderException(ExceptionDescriptor._bad_time, null, null);
		}
		return tval;
	}
}
