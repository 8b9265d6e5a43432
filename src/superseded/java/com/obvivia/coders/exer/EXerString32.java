/*
 * Encodes and decodes strings held as int arrays of code points. Encoding reuses the EXerString
 * logic, which calls writeContent here with each run of characters between control-character
 * escapes. Decoding reads either base64 text, whose decoded octets go through utf8ToUcs4, or plain
 * text through decodeString32.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;

import java.io.IOException;

/**
 * This class contains EXER encoding and decoding methods for
 * the XER 32-bit String Type.
 *
 * Unless you are working with internals of ASN.1
 * encoding and decoding,
 * you will never use methods in this class directly.
 */
final class EXerString32 extends EXerString {
	static EXerPrimitive getInstance()
	{
	    return c_primitive;
	}
	
	protected void writeContent(final EXerWriter out,
			final AbstractString string, int pos, int end, int len,
			int flags, boolean raw)
	throws IOException, MetadataException, EncoderException {
		final int[] ucs4 = ((AbstractString32)string).intArrayValue();
		// A raw write sends the whole array and ignores pos and end; otherwise only the run from
		// pos is written, so pos 2 and end 5 write the three values at indices 2, 3 and 4.
		if (raw) out.wildcard(ucs4, flags);
		else out.characters(ucs4, pos, end - pos, flags);
	}

	protected AbstractData decode(final EXerCoder coder,
            final AbstractData data, final TypeInfo type,
            final EXerReader stream)
    throws DecoderException
    {
        final AbstractString32 obj = (AbstractString32)data;

		try
		{
			final XTags xerInstructions = coder.getXERInstructions(type);
			int[] array;
            if ((xerInstructions != null) && xerInstructions.isBase64()) {
                // Unlike EXerString, the flag is always 16, without the 0x80 bit, whatever
                // coder.isInList returns.
                int token = coder.nextToken(stream, 16);
                if ((token == 6) || (token == 7)) {
                	byte[] ba = coder.getStringToken().getBytes();
                	ba = Base64Tools.decode(ba);
                	array = coder.utf8ToUcs4(ba, 0, ba.length);
                }
                else {
                    coder.pushbackToken();
                    // Any token other than 6 or 7 is pushed back and the value becomes an empty
                    // array.
                    array = new int[0];
                }
            }
            else {
				final boolean ignoreComments = !coder.decodingAttribute();
				int decodeFlag = 25;
				final boolean namespaces =
					(xerInstructions != null) && xerInstructions.isNamespaceAll();
				if (xerInstructions != null)
				{
					if (xerInstructions.isWhitespaceReplace())
						decodeFlag |= 0x20;
					else if (xerInstructions.isWhitespaceCollapse())
						decodeFlag |= 0x40;
				}
		        array = coder.decodeString32(stream, ignoreComments, decodeFlag, namespaces);
	        }
			obj.setValue(array);
			// traceContents is called even when tracing is off, but the override here does
			// nothing.
			traceContents(coder, obj, array.length);
		}
		catch (Exception e)
		{
			throw DecoderException.wrapException(e);
		}
		return data;
    }

    protected void traceContents(final EXerCoder coder, final AbstractString obj, int savedPos)
    {
    }

    static EXerPrimitive c_primitive = new EXerString32();
}
