package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractObjectIdentifier;
import com.obvivia.asn1.RelativeObjectIdentifier;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1ObjidFormat;
import com.obvivia.util.BadOidFormatException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * This class is for internal ASN.1 use only. It is used to provide basic XER
 * support for the built-in ASN.1 primitives OBJECT IDENTIFIER and RELATIVE OID.
 * It cannot be extended or replaced by a user implementation.
 */
final class EXerObjectIdentifier extends EXerPrimitive {
	static EXerPrimitive getInstance() {
		return c_primitive;
	}

	protected void encode(EXerCoder coder, AbstractData data, TypeInfo typeInfo, EXerWriter writer)
	throws EncoderException
	{
		try {
			AbstractObjectIdentifier aoi = (AbstractObjectIdentifier) data;
			if (coder.tracingEnabled())
				trace(coder, aoi);
			// An empty OID writes no characters, leaving the element empty.
			boolean oidEmpty = (aoi.byteArrayValue().length == 0);
			// an empty OID produces no content
			if (!oidEmpty) {
				// The second argument tells the formatter whether the value is a RELATIVE-OID.
				writer.characters(ASN1ObjidFormat.formatOID(aoi.byteArrayValue(),
						                           (data instanceof RelativeObjectIdentifier),
						                           true));
			}
		}
		catch (Exception e) {
			// All failures, including a wrong class cast, are wrapped as encoder errors.
			throw EncoderException.wrapException(e);
		}
	}

	protected AbstractData decode(EXerCoder coder, AbstractData data, TypeInfo typeInfo, EXerReader reader)
	throws DecoderException, IOException
	{
		AbstractObjectIdentifier o = (AbstractObjectIdentifier) data;
		String soid = null;

		if (coder.isInList()) {
			// list members are read in list mode
			soid = coder.getString(reader, 128);
		} else {
			soid = coder.getString(reader, 1);
		}

		try {
			byte[] oider = ASN1ObjidFormat.toByteArray(soid,
			                                              (o instanceof RelativeObjectIdentifier),
			                                              false);
			o.setValue(oider);
			if (coder.tracingEnabled())
				trace(coder, o);

		}

		catch (BadOidFormatException e) {
			// Malformed text is reported together with the text itself, so the error shows what
			// was read.
			throw new DecoderException(ExceptionDescriptor._xml_invalid_oid,
					null, soid);
		}
		return data;
	}

	/**
	 * Traces the value in the basic notation.
	 */
	private static void trace(EXerCoder coder, AbstractObjectIdentifier aoi)
	{
		coder.trace(new EXerTraceContents(Debug.debugObjid(aoi.byteArrayValue(),
			(aoi instanceof RelativeObjectIdentifier), coder.traceLimit())));
	}

	static EXerPrimitive c_primitive = new EXerObjectIdentifier();
}
