package com.obvivia.coders.per;

import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.RelaySafeEnumerated;
import com.obvivia.coders.EncoderException;

/**
 * PER encoding and decoding for relay-safe ENUMERATED types: an extension
 * enumerator unknown to the type is kept as an unknown enumerator whose value
 * is its index in the enumeration list, with this coder as its relay ID, and is
 * encoded again with that index.
 */
final class PerRelaySafeEnumerated extends PerEnumerated
{
	static PerCoderPrimitive getInstance()
	{
		return c_primitive;
	}

	/**
	 * Only the coder that decoded an unknown enumerator may encode it again.
	 */
	int mapUnknownEnumeratorToIndex(PerCoder coder, Enumerated cTypeVal)
		throws EncoderException
	{
		RelaySafeEnumerated value = (RelaySafeEnumerated) cTypeVal;

		coder.checkRelayID(value.getRelayID(), "enumerator");
		return (int) value.longValue();
	}

	/**
	 * The index of the unknown extension enumerator becomes its value.
	 */
	Enumerated mapIndexToUnknownEnumerator(PerCoder coder, Enumerated cTypeVal, int index)
	{
		return ((RelaySafeEnumerated) cTypeVal).getUnknownEnumerator(index, coder.toString());
	}

	static PerCoderPrimitive c_primitive = new PerRelaySafeEnumerated();
}
