/*
 * Encodes a BOOLEAN as a single bit of the PER stream and decodes one bit back into the supplied
 * BOOLEAN object. When the coder has tracing on, both directions record a one-bit field with no
 * length and the text TRUE or FALSE. Callers share the one instance that getInstance returns.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

/**
 * PerBoolean primitive coder-decoder
 */
final class PerBoolean extends PerCoderPrimitive
{
	static PerCoderPrimitive getInstance()
	{
		return c_primitive;
	}

	//~~ Methods----------------------------------------------------------------

	/**
	 * encode method
	 */
	int encode(PerCoder coder, AbstractData val, TypeInfo typeInfo,
		OutputBitStream out) throws EncoderException
	{
		// The cast sits outside the try block, so a value that is not a BOOLEAN surfaces as a
		// ClassCastException rather than an EncoderException.
		boolean boolVal = ((BOOLEAN) val).booleanValue();

		try
		{
			out.writeBit(boolVal);
			if (coder.tracingEnabled())
				trace(coder, boolVal);
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}
		// The result is the number of bits written, which is one for every value.
		return 1;
	}

	/**
	 * decode method
	 */
	AbstractData decode(PerCoder coder, InputBitStream in, AbstractData val,
		TypeInfo typeInfo) throws DecoderException
	{
		boolean boolVal;

		try
		{
			// A failed bit read is rethrown as a DecoderException before the value object is
			// touched.
			boolVal = in.readBit();
		}
		catch (Exception ex)
		{
			throw DecoderException.wrapException(ex);
		}
		((BOOLEAN) val).setValue(boolVal);
		if (coder.tracingEnabled())
			trace(coder, boolVal);
		// The caller's object is filled in place and handed back, so no new instance is created.
		return val;
	}

	/**
	 * Traces the one bit of the value, which has no length of its own, and the value.
	 */
	private static void trace(PerCoder coder, boolean boolVal)
	{
		coder.trace(new PerTracePrimitive(1, 0, false, false, false));
		coder.trace(new PerTraceContents(boolVal ? "TRUE" : "FALSE"));
	}

	//~~ Static fields----------------------------------------------------------

	static PerCoderPrimitive c_primitive = new PerBoolean();
}
