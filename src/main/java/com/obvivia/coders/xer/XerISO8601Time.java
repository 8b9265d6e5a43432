/*
 * Encodes and decodes the ISO 8601 time types as plain text in XER. The first tag of the value's
 * built-in type info chooses the parser on decode and turns off range checks for durations. With
 * constraints enabled, validateTime runs before writing and after parsing. Its failures become
 * _bad_time, while parse failures become _inval_enc.
 */
package com.obvivia.coders.xer;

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
import java.io.OutputStream;

/**
 * Handles the ISO 8601 time types (TIME, DATE, TIME-OF-DAY, DATE-TIME, DURATION)
 * for XER encoding and decoding.
 */
public class XerISO8601Time extends XerPrimitive {

	static XerPrimitive getInstance()
	{
		return (c_primitive);
	}

	public void encode (XerCoder coder, AbstractData value, TypeInfo sTypeInfo, XerWriter dest)
		throws EncoderException, IOException
	{
		AbstractISO8601Time v = (AbstractISO8601Time) value;

		try {
			if (coder.constraintsEnabled()) {
				validateTime(v);
			}
			// The result of formatTime is written one byte per character by encodeTime.
			encodeTime (coder, formatTime(v), dest);
		} catch (BadTimeValueException e) {
			throw new EncoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
		}
	}

	/**
	 * The declared type is OutputStream, and encode passes its XerWriter straight in; each char is
	 * cast down to its low 8 bits.
	 */
	final void encodeTime (XerCoder coder, String s, OutputStream dest)
		throws EncoderException, IOException
	{
		int len = s.length();

		for (int i = 0; i < len; ++i) {
			byte b = (byte) s.charAt(i);
			dest.write(b);
		}
	}

	/**
	 * Checks the ranges of the time components.
	 *
	 * @param value
	 *        the time to validate
	 *
	 * @return true if valid
	 *
	 * @exception BadTimeValueException
	 *            if a component is out of range
	 *
	 */
	final boolean validateTime (AbstractISO8601Time value)
		throws BadTimeValueException
	{
		TypeInfo info = (value == null ? null : value.getBuiltinTypeInfo());
		// A value with no type info yields tag 0, which is not 34, so every range check below
		// runs.
		short t = (info == null ? 0 : info.getTags().getTag(0));

		/* Note that there is no restriction on Durations (tag 34) */
		if (t != 34) {
			// component indices: 1 year, 2 month, 4 day, 7 hour, 8 minute, 9 second
			int comp = value.get(1);
			// Integer.MIN_VALUE marks an absent component, the same sentinel as
			// XerISO8601String.UNDEFINED.
			if (comp != Integer.MIN_VALUE) {
				if (comp < 1582 || comp > 9999) {
					throw new BadTimeValueException(
						"The year component of the time value shall be between 1582 and 9999");
				}
			}
			comp = value.get(2);
			if (comp != Integer.MIN_VALUE) {
				if (comp < 1 || comp > 12) {
					throw new BadTimeValueException(
						"The month component of the time value shall be between 01 and 12");
				}
			}
			comp = value.get(4);
			if (comp != Integer.MIN_VALUE) {
				// The day is checked only against 1 to 31, with no per-month limit, so day 31 in
				// month 4 passes here.
				if (comp < 1 || comp > 31) {
					throw new BadTimeValueException(
						"The day component of the time value shall be between 01 and 31");
				}
			}

			comp = value.get(7);
			if (comp != Integer.MIN_VALUE) {
				// Hour 24 is accepted here without any requirement that minutes and seconds be
				// zero.
				if (comp < 0 || comp > 24) {
					throw new BadTimeValueException(
						"The hour component of the time value shall be between 00 and 24");
				}
			}
			comp = value.get(8);
			if (comp != Integer.MIN_VALUE) {
				if (comp < 0 || comp > 59) {
					throw new BadTimeValueException(
						"The minute component of the time value shall be between 00 and 59");
				}
			}
			comp = value.get(9);
			if (comp != Integer.MIN_VALUE) {
				// 60 lets a leap second through.
				if (comp < 0 || comp > 60) {
					throw new BadTimeValueException(
						"The second component of the time value shall be between 00 and 60");
				}
			}
		}
		return (true);
	}

	protected AbstractData decode (XerCoder coder, AbstractData value, TypeInfo sTypeInfo, XerReader src)
		throws DecoderException, IOException
	{
		AbstractISO8601Time v = (AbstractISO8601Time) value;

		try {
			// Parsing fills v in place; the returned interface is not used, and validation then
			// reads the filled object.
			parseTime(coder.decodeString8(src), v);
			if (coder.constraintsEnabled()) {
				validateTime(v);
			}
			return v;

		} catch (BadTimeValueException e) {
			throw new DecoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
		} catch (BadTimeFormatException e) {
			throw new DecoderException(ExceptionDescriptor._inval_enc, null, e.getMessage());
		}
	}

	final String formatTime (AbstractISO8601Time value)
		throws BadTimeValueException
	{
		return (ISO8601TimeFormat.formatAbstractISO8601Time (value, false));
	}

	/**
	 * Parses the string according to the universal tag of the value's type.
	 *
	 * @throws BadTimeFormatException
	 *            if the format of the String is not consistent with the ASN.1 type
	 */
	protected ISO8601TimeInterface parseTime (String s, AbstractISO8601Time adest)
		throws BadTimeFormatException, DecoderException
	{
		TypeInfo info = (adest == null ? null : adest.getBuiltinTypeInfo());
		// Tag 0 from missing type info, or any tag other than 14 or 31 to 34, ends in a
		// _tag_mismatch DecoderException that carries the text.
		short t = (info == null ? 0 : info.getTags().getTag(0));

		switch (t) {
		case 14: // TIME
			// Only TIME casts to the concrete ISO8601Time; the other parsers take the abstract
			// value with false as their third argument.
			return (ISO8601TimeFormat.parseISO8601Time (s, (ISO8601Time) adest));
		case 31: // DATE
			return (ISO8601TimeFormat.parseISO8601Date (s, adest, false));
		case 32: // TIME-OF-DAY
			return (ISO8601TimeFormat.parseISO8601TimeOfDay (s, adest, false));
		case 33: // DATE-TIME
			return (ISO8601TimeFormat.parseISO8601DateTime (s, adest, false));
		case 34: // DURATION
			return (ISO8601TimeFormat.parseISO8601Duration (s, adest, false));
		default:
			throw new DecoderException(ExceptionDescriptor._tag_mismatch, s);
		}
	}

	static XerPrimitive c_primitive = new XerISO8601Time();

}
