/*
 * Converts an ASN.1 INTEGER to and from XER text through one shared instance: encode writes the
 * value's long as decimal text, and decode parses the coder's string back into the INTEGER it is
 * given, tracing each step when tracing is enabled.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.INTEGER;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerINTEGER extends XerPrimitive {

	/**
	 * Single shared instance, used for every INTEGER value.
	 */
	static XerINTEGER c_primitive = new XerINTEGER();

	protected XerINTEGER() {
	}

	public void encode (XerCoder coder, AbstractData value, TypeInfo integerInfo, XerWriter dest)
		throws EncoderException, IOException
	{
		INTEGER v = (INTEGER) value;
		IntegerInfo info = (IntegerInfo) integerInfo;
		String s;

		// Plain decimal text, e.g. -42 becomes "-42".
		s = Long.toString(v.longValue());
		if (coder.tracingEnabled())
			coder.trace(new XerTraceContents(s));
		dest.write(s);
	}

	public AbstractData decode (XerCoder coder, AbstractData value, TypeInfo typeInfo, XerReader src)
		throws DecoderException, IOException
	{
		INTEGER v = (INTEGER) value;
		String s = coder.getString(src);

		try {
			// Only values in the long range are accepted; e.g. "9223372036854775808" or text with
			// surrounding spaces becomes an invalid-number error carrying the text.
			v.setValue (Long.parseLong(s));
		} catch (NumberFormatException e) {
			// The offending text goes into the error, and v keeps its earlier value because
			// setValue was never reached.
			throw new DecoderException(ExceptionDescriptor._xml_invalid_num, null, s);
		}
		if (coder.tracingEnabled())
			coder.trace(new XerTraceContents(v.longValue()));

		// Returns the same object that was passed in, filled in place.
		return v;
	}
}
