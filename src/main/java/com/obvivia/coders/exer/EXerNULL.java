package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

/**
 * This class is for internal ASN.1 use only. It is used to provide basic XER
 * support for the built-in ASN.1 primitive NULL. It cannot be extended or
 * replaced by a user implementation.
 */
final class EXerNULL extends EXerPrimitive {
	static EXerPrimitive getInstance() {
		return c_primitive;
	}

	/**
	 * NULL has no content, so nothing is written and nothing is read; decode hands back data
	 * unchanged.
	 */
	protected void encode(EXerCoder coder, AbstractData data, TypeInfo typeInfo, EXerWriter writer)
	throws EncoderException {
		// do nothing...
	}

	protected AbstractData decode(EXerCoder coder, AbstractData data, TypeInfo typeInfo, EXerReader reader)
    throws DecoderException {
		// do nothing...
		return data;
	}

	public boolean isXMLValueList() {
		return true;
	}

	public boolean encodingIsEmpty() {
		return true;
	}

	static EXerPrimitive c_primitive = new EXerNULL();
}
