/*
 * Writes OCTET STRING values as hex or base64 text, as the XER instructions for the type choose,
 * and reads them back into the same OctetString. Hex decoding pulls one character token at a time
 * and pairs digits into bytes; its whitespace rules differ for list items and for modified
 * encodings. Base64 decoding takes one string token and hands it to Base64Tools. Any failure is
 * wrapped as an encoder or decoder exception.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OctetString;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;

/**
 * This class is for internal ASN.1 use only. It is used to provide basic XER
 * support for the built-in ASN.1 primitive OCTET STRING.
 */
class EXerOctetString extends EXerPrimitive {
	static EXerPrimitive getInstance() {
		return c_primitive;
	}

	protected void encode(EXerCoder coder, AbstractData data, TypeInfo type, EXerWriter writer)
	throws EncoderException {

		try {
			OctetString os = (OctetString) data;
			// Only the first getSize() bytes of the array are written, in either form.
			int size = os.getSize();
			byte[] bytes = os.byteArrayValue();
			XTags eInstructions = coder.getXERInstructions(type);

			if (coder.tracingEnabled())
				trace(coder, os);

			if (eInstructions != null && eInstructions.isBase64()) {
				coder.writeBase64(writer, bytes, 0, size);
			} else {
				coder.writeHstring(writer, bytes, 0, size);
			}
		} catch (Exception e) {
			throw EncoderException.wrapException(e);
		}
	}

	protected AbstractData decode(EXerCoder coder, AbstractData data, TypeInfo type, EXerReader reader)
	throws DecoderException
	{
		OctetString os = (OctetString) data;
		XTags dInstructions = coder.getXERInstructions(type);
		byte[] output;

		// Empty element content, when not decoding an attribute, yields a zero-length value
		// without reading any tokens.
		boolean emptyContentInd = (coder.isEmptyContent() && !coder.decodingAttribute());
		if (emptyContentInd) {
			os.setValue(new byte[0]);
			if (coder.tracingEnabled())
				trace(coder, os);
			return data;
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int byteValue = 0;
		int digitsBuffered = 0;
		int digitValue = 0;
		int totalDigitsConsumed = 0;
		int nextToken = -1;

		boolean base64Instructions = (dInstructions != null
				&& dInstructions.isBase64());
		boolean modifiedEncoding = (dInstructions != null && dInstructions
				.isModifiedEncodings());
		boolean listIndicator = coder.isInList();
		boolean listTerminated = false;

		try {
			if (!base64Instructions) {
				// hex digits are read one character token at a time
				while ((nextToken = coder.nextToken(reader, 1)) == 6) {
					int charToken = coder.getCharToken();
					if (EXerChars.isWhitespace(charToken)) {
						if (listIndicator) {
							// In a list, whitespace before the first digit is skipped, and
							// whitespace after digits ends this item.
							if (totalDigitsConsumed > 0) {
								listTerminated = true;
								break;
							}
							continue;
						}

						// With modified encodings, whitespace after digits ends the value only if
						// union values are terminated by whitespace; otherwise it is reported as
						// an invalid hex digit. Whitespace elsewhere is ignored.
						if (modifiedEncoding && totalDigitsConsumed > 0) {
							if (coder.isUnionValueTerminatedByWhitespace()) {
								break;
							}
							throw new DecoderException(
									ExceptionDescriptor._xml_invalid_hex_digit,
									null, null);
						}
						continue;
					}

					totalDigitsConsumed++;
					digitsBuffered++;
					digitValue = Character.digit((char) charToken, 16);
					if (digitValue == -1) {
						throw new DecoderException(
								ExceptionDescriptor._xml_invalid_hex_digit,
								null, String.valueOf((char) charToken));
					}
					// Each pair of digits makes one byte, so "4F" gives 4*16+15 = 79.
					byteValue = byteValue * 16 + digitValue;
					if (digitsBuffered == 2) {
						buffer.write(byteValue);
						byteValue = 0;
						digitsBuffered = 0;
					}
				}

				// The token that stopped the loop is returned to the coder for the caller. The
				// exception is list-ending whitespace, which is consumed as the separator.
				if (listTerminated == false) {
					coder.pushbackToken();
				}

				// An odd digit count, such as "0A1", leaves one digit unpaired and is rejected.
				if (digitsBuffered == 1) {
					throw new DecoderException(ExceptionDescriptor._inval_enc,
							null, null);
				}

				output = buffer.toByteArray();
			} else {
				int flags = 16;
				if (listIndicator) {
					// List members add flag 0x80 to the token request.
					flags |= 0x80;
				}
				nextToken = coder.nextToken(reader, flags);
				if (nextToken == 6
						|| nextToken == 7) {
					output = Base64Tools.decode(coder.getStringToken().getBytes());
				} else {
					// Any other token is left for the caller, and the value becomes empty.
					coder.pushbackToken();
					output = new byte[0];
				}
			}

			os.setValue(output);
			if (coder.tracingEnabled())
				trace(coder, os);

		} catch (Exception e) {
			throw DecoderException.wrapException(e);
		}

		return data;
	}

	/**
	 * Traces the octets of the value.
	 */
	private static void trace(EXerCoder coder, OctetString os)
	{
		coder.trace(new EXerTraceContents(Debug.debugOctets(os.byteArrayValue(), 0, os.getSize(),
			coder.traceLimit())));
	}

	static EXerPrimitive c_primitive = new EXerOctetString();

}
