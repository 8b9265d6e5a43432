/*
 * Decodes an XER string value into a form that holds its UTF-8 octets one per char, each char
 * carrying an octet value from 0 to 255. Plain text is decoded by the coder and then re-encoded
 * through toUTF8. Base64 content keeps its decoded bytes as they are. An any-element value keeps
 * the re-encoded start tag followed by the raw bytes of its contents. Encoding is inherited from
 * EXerString, and isUCS returning false changes the flags it passes to the writer.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.UTF8Writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class EXerRawUTF8 extends EXerString {
	static EXerPrimitive getInstance()
	{
	    return c_primitive;
	}

	protected boolean isUnicode() {
		return true;
	}

	protected boolean isUCS() {
		return false;
	}

	/**
	 * Traces the characters that the UTF-8 octets of the value encode.
	 */
	protected void traceContents(EXerCoder coder, AbstractString contents, int len) {
		coder.trace(new EXerTraceContents(Debug.debugString(contents, coder.traceLimit())));
	}

	protected AbstractData decode(final EXerCoder coder, 
			final AbstractData data, final TypeInfo type,
			final EXerReader stream)
			throws DecoderException, IOException
	{
		final AbstractString16 obj = (AbstractString16)data;
		final XTags typeXTags = coder.getXERInstructions(type);
        if ((typeXTags != null) && typeXTags.isAnyElement())
        {
            return decodeAnyElement(coder, data, type, stream);
        }
		try
		{
			String value;
            if ((typeXTags != null) && typeXTags.isBase64()) {
                int decodeFlag = 0x10;
                if (coder.isInList()) decodeFlag |= 0x80;               
                int token = coder.nextToken(stream, decodeFlag);
                // Only token 6 or 7 carries a string token; any other token is pushed back for the
                // next read and the value becomes empty.
                if ((token == 6) || (token == 7)) {
                	byte[] barray = coder.getStringToken().getBytes();
					// The base64 octets are kept as they are, one char per octet, with no text
					// decoding, so they end up in the same form that toUTF8 gives.
					value = new String( Base64Tools.decode(barray),"ISO-8859-1");
                }
                else {
                    coder.pushbackToken();
                    value =  "";	//  empty string for base64 encoding
				}
            }
            else {
				final boolean ignoreComments = !coder.decodingAttribute();
				int decodeFlag = 25;
				final boolean namespaces =
					(typeXTags != null) && typeXTags.isNamespaceAll();
				if (typeXTags != null)
				{
					if (typeXTags.isWhitespaceReplace())
						decodeFlag |= 0x20;
					else if (typeXTags.isWhitespaceCollapse())
						decodeFlag |= 0x40;
				}
		        value = coder.decodeString(stream, ignoreComments, decodeFlag, namespaces);
				value = toUTF8(value);
	        }
			obj.setValue(value);
			if (coder.tracingEnabled())
				traceContents(coder, obj, obj.getSize());
			return obj;
		}
		catch (final Exception e)
		{
			throw DecoderException.wrapException(e);
		}
	}

	protected AbstractData decodeAnyElement(final EXerCoder coder, 
	        final AbstractData data, final TypeInfo type,
	        final EXerReader regularStream)
	    throws DecoderException, IOException
	{
		final AbstractString16 obj = (AbstractString16)data;
		// The start tag is re-encoded and followed by the raw bytes of the
		// element contents.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final OpenTypeDecoderStream stream;
		// Only a plain EXerReader is wrapped and has its start tag decoded here; an
		// OpenTypeDecoderStream passed in by the caller is used as it is.
		if (regularStream instanceof OpenTypeDecoderStream) {
		    stream = (OpenTypeDecoderStream)regularStream;
		} else {
            stream = new OpenTypeDecoderStream(regularStream);
            coder.decodeStartTag(stream);
		}
		stream.reset();
		    
		coder.reencodeStartTag(baos);
		coder.skipContents(stream);
		baos.write(stream.getSavedBytes());
		
		final byte[] ba = baos.toByteArray();
		// the UTF8 bytes are carried one per char of the string
		obj.setValue(new String(ba,"ISO-8859-1"));
	
		return data;
	}

	protected String toUTF8(String value)
	throws Exception
	{
		if (value.length() == 0) return value;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c : value.codePoints().toArray()) {
			UTF8Writer.writeChar(c, out);
		}
		byte[] barray = out.toByteArray();
		return new String(barray,"ISO-8859-1");
	}

	   static EXerPrimitive c_primitive = new EXerRawUTF8();
}
