package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * Base of every PER primitive. PerCoder picks the primitive for a value through the getPrimitive
 * overloads and calls its encode and decode. The shared instance of this class itself answers the
 * types that have no PER primitive: it refuses them.
 */
class PerCoderPrimitive
{
	PerCoderPrimitive()
	{
	}

	//~~ Methods----------------------------------------------------------------

	/**
	 * Encodes the value into the bit stream and returns the number of bits written, padding
	 * included.
	 */
	int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
		OutputBitStream out) throws EncoderException
	{
		throw new EncoderException(ExceptionDescriptor._rules_not_supp_err, null, "PER");
	}

	/**
	 * Decodes a value from the bit stream into data and returns the decoded value, which callers
	 * must use in place of data.
	 */
	AbstractData decode(PerCoder coder, InputBitStream in, AbstractData data,
		TypeInfo typeInfo) throws DecoderException
	{
		throw new DecoderException(ExceptionDescriptor._rules_not_supp_err, null, "PER");
	}

	//~~ Static fields----------------------------------------------------------

	/**
	 * Shared instance for the types the PER coder refuses.
	 */
	static PerCoderPrimitive c_primitive = new PerCoderPrimitive();
}
