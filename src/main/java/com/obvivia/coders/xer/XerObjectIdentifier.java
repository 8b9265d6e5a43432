/*
 * Writes an object identifier or a relative object identifier as text in XER, and reads that text
 * back into the value's byte array. Each direction tells ASN1ObjidFormat whether the value is
 * relative, and traces the value when the coder's tracing is on.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractObjectIdentifier;
import com.obvivia.asn1.RelativeObjectIdentifier;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1ObjidFormat;
import com.obvivia.util.BadOidFormatException;
import com.obvivia.util.BadOidValueException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerObjectIdentifier extends XerPrimitive {

	public static XerObjectIdentifier c_primitive = new XerObjectIdentifier();

	protected XerObjectIdentifier() {
	}

	public void encode (XerCoder coder, AbstractData value, TypeInfo sTypeInfo, XerWriter dest)
		throws EncoderException, IOException
	{
		AbstractObjectIdentifier v = (AbstractObjectIdentifier) value;
		int len = v.byteArrayValue().length;

		if (coder.tracingEnabled())
			trace(coder, v);

		try {
			// An empty byte array writes no text at all.
			if (len > 0) {
				dest.write(ASN1ObjidFormat.formatOID(v.byteArrayValue(),
					(v instanceof RelativeObjectIdentifier), true));
			}
		} catch (BadOidValueException e) {
			throw EncoderException.wrapException(e);
		}
	}

	public AbstractData decode (XerCoder coder, AbstractData value, TypeInfo sTypeInfo, XerReader src)
		throws DecoderException, IOException
	{
		AbstractObjectIdentifier v = (AbstractObjectIdentifier) value;
		String s = coder.decodeString8(src);
		byte[] b = null;

		try {
			// The coder's canonical setting is passed to the conversion. Any format error becomes
			// _xml_invalid_oid carrying the text exactly as read.
			b = ASN1ObjidFormat.toByteArray(s,(v instanceof RelativeObjectIdentifier), coder.isCanonical());
		} catch (BadOidFormatException e) {
			throw new DecoderException(ExceptionDescriptor._xml_invalid_oid, null, s);
		}

		v.setValue(b);
		// Tracing comes after setValue so the trace shows the decoded bytes; encode traces before
		// writing.
		if (coder.tracingEnabled())
			trace(coder, v);

		return v;
	}

	/**
	 * Traces the value in the basic notation.
	 */
	private static void trace(XerCoder coder, AbstractObjectIdentifier v)
	{
		// The debug text is cut to the coder's trace limit.
		coder.trace(new XerTraceContents(Debug.debugObjid(v.byteArrayValue(),
			(v instanceof RelativeObjectIdentifier), coder.getTraceLimit())));
	}

}
