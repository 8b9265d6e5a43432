package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OpenType;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * This class is for internal ASN.1 use only and is used to support XER
 * for the OpenType class.
 */
class EXerOpenType extends EXerPrimitive {

	static EXerOpenType c_primitive = new EXerOpenType();

	protected EXerOpenType() {
	}

	public void encode(EXerCoder coder, AbstractData data, TypeInfo type,
			EXerWriter writer) throws EncoderException {
		OpenType op = null;
		try {
			op = (OpenType) data;
			byte[] encVal = op.getEncodedValue();
			AbstractData decVal = op.getDecodedValue();

			XTags eInstructions = coder.getXERInstructions(type);

			// Encoded bytes take precedence; the decoded value is used only when no bytes are
			// held.
			if ((encVal == null) && (decVal != null)) {
				/*
				 * Encoding only the decoded value is allowed when automatic
				 * encoding/decoding is enabled (option 8) or when the
				 * subclass ignores that option.
				 */
				if (!coder.getOption(8)
						&& !ignoreAutoEncDecOption()) {
					throw new EncoderException(
							ExceptionDescriptor._zero_length_OpenType, null);
				}

				TypeInfo ti;

				try {
					ti = decVal.getTypeInfo();
				} catch (Exception e) {
					throw EncoderException.wrapException(e);
				}
				String eName = coder.getElementName(ti, true, null);
				XNamespace namespace = coder.getElementNamespace(ti);

				writer.newline();
				// The decoded value is written as a nested element named after its own type, on
				// separate lines.
				coder.encodeValue(decVal, ti, writer, null, -1, eName,
						namespace);
				writer.newline();

				/*
				 * Otherwise the encoded bytes are written as base64 or hex
				 * depending on the XER instructions.
				 */
			} else {
				int len = (encVal == null ? 0 : encVal.length);
				// With neither an encoded nor a decoded value, len is 0 and this error is raised.
				if ((len == 0)) {
					throw new EncoderException(
							ExceptionDescriptor._zero_length_OpenType, null);
				}
				if (coder.tracingEnabled())
					coder.trace(new EXerTraceOpenType(encVal));
				if (eInstructions != null && eInstructions.isBase64()) {
					writer.characters(encVal, 0, len, 4);
				} else {
					writer.characters(encVal, 0, len, 1);
					writer.newline();
				}
			}
		} catch (Exception e) {
			throw EncoderException.wrapException(e);
		}
	}

	/**
	 * Returns true if a decoded value without an encoded value may be encoded
	 * even when the automatic encode/decode option is not set.
	 */
	public boolean ignoreAutoEncDecOption() {
		return false;
	}

	public AbstractData decode(EXerCoder coder, AbstractData data, TypeInfo t,
			EXerReader reader) throws DecoderException, IOException {
		OpenType op = (OpenType) data;
		/*
		 * If automatic encoding/decoding is enabled, try to resolve the type
		 * of the contained value and decode it directly.
		 */
		if (coder.getOption(8)
				&& t instanceof OpenTypeInfo) {
			try {
				// A null result from the resolver falls through to saving the raw contents below.
				TypeInfo ti = coder.getResolver().resolve(op, (OpenTypeInfo) t);
				if (ti != null) {
					ETokenizer.Tag tag = coder.decodeStartTag(reader);
					op.setDecodedValue(coder.decodeValue(ti.createInstance(coder
							.getProject()), ti, reader, null, -1, tag, true));
					// The encoded bytes are cleared so that only the decoded value is held.
					op.setEncodedValue(null);
					return op;
				}
			} catch (Exception e) {
				throw DecoderException.wrapException(e);
			}
		}
		OpenTypeDecoderStream obtds;
		// A reader that is already an OpenTypeDecoderStream is used as is, and no start tag is
		// read here.
		if (reader instanceof OpenTypeDecoderStream) {
			obtds = (OpenTypeDecoderStream) reader;
		} else {
			obtds = new OpenTypeDecoderStream(reader);
			coder.decodeStartTag(obtds);
		}

		/* the contents are saved as they are */
		coder.skipContents(obtds);
		op.setEncodedValue(obtds.getSavedBytes());
		if (coder.tracingEnabled())
			coder.trace(new EXerTraceOpenType(op.getEncodedValue()));
		return data;
	}

	boolean isOpenType() {
		return true;
	}
}
