package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

class XerNull extends XerPrimitive {

	static XerNull c_primitive = new XerNull();

	protected XerNull() {
	}

	/**
	 * NULL has no content; the element tag written by the caller is the whole encoding.
	 */
	public void encode (XerCoder coder, AbstractData value, TypeInfo containerInfo, XerWriter dest)
		throws EncoderException, IOException
	{
	}

	public AbstractData decode (XerCoder coder, AbstractData value, TypeInfo containerInfo, XerReader src)
		throws DecoderException, IOException
	{
		// There is nothing to read, so the value is returned unchanged.
		return value;
	}

	/**
	 * Determines if this primitive writes a list of values
	 * enclosed in an XML START/END tag pair or just writes an
	 * empty XML element.
	 */
	public boolean isXMLValueList()
	{
		// Together with encodingIsEmpty(), this makes a container still give each NULL item its
		// own tag.
		return (true);
	}

	/**
	 * Determines if the encoded contents of this primitive value
	 * is empty (or null). A NULL value is always empty.
	 *
	 * @return true if the encoding yields no bytes
	 */
	public boolean encodingIsEmpty()
	{
		return (true);
	}
}
