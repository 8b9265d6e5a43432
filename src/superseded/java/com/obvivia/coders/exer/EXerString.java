package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * This class contains EXER encoding and decoding methods for
 * string types.  This class also serves as a base class
 * for encoders for all of the other String classes.
 *
 * Unless you are working with internals of ASN.1
 * encoding and decoding,
 * you will never use methods in this class directly.
 */
class EXerString extends EXerPrimitive {
    /**
     * Collapse requires no leading or trailing space and no two adjacent spaces. For example, "a
     * b" passes, while " a" or "a  b" throws. Only 0x20 is checked, and an empty string passes.
     */
    protected void validateWhitespace(final AbstractString string)
    throws EncoderException {
    	final int len = string.getSize();
    	if (len <= 0) return;
    	if (string.getChar(0) == 0x20 || string.getChar(len - 1) == 0x20)
    		throw new EncoderException(ExceptionDescriptor._xml_collapse_ws, null);
    	int numSpaces = 0;
    	for (int i = 0; i < len; ++i) {
    		if (string.getChar(i) != 0x20) {
    			numSpaces = 0;
    			continue;
    		}
    		if (++numSpaces <= 1) continue;
    		throw new EncoderException(ExceptionDescriptor._xml_collapse_ws, null);
    	}
    }

	// translation table for escapable ascii chars
	static final String[] ctlEscapes = { "nul", "soh", "stx", "etx", "eot", "enq", "ack", "bel",
			"bs", null, null, "vt", "ff", null, "so", "si", "dle", "dc1",
			"dc2", "dc3", "dc4", "nak", "syn", "etb", "can", "em", "sub",
			"esc", "is4", "is3", "is2", "is1" };

   /**
     * This method 
     * is called by the encodable
     * object during encoding.
     * @param data an encodable object to be encoded
     * @param type type information for the encodable object
     * @exclude
     */
    protected
    void encode(final EXerCoder coder,
    		final AbstractData data, final TypeInfo type, final EXerWriter out)
        throws EncoderException
    {
    	try {
			final AbstractString obj = (AbstractString)data;
			final int len = obj.getSize();
	        final XTags xerInstructions = coder.getXERInstructions(type);
			if ((xerInstructions != null) && xerInstructions.isAnyElement()) {
				// An any-element value is written unchanged as a wildcard, with no
				// control-character escapes.
				int flag = 1;
				if (!isUCS()) flag |= 0x10000;
				writeContent(out, obj, 0, len, len, flag, true);
				return;
			}
			if ((xerInstructions != null) && xerInstructions.isWhitespaceCollapse()) {
				validateWhitespace(obj);
			}
			XNamespace namespace = null;
			if ((xerInstructions != null) && xerInstructions.isNamespaceAll()) {
				namespace = XNamespace.cASN1;
			}
			isUnicode();
			int pos = 0;
			final boolean base64 = (xerInstructions != null) && xerInstructions.isBase64();		
			// The 0x10000 flag is added for types where isUCS() is false, and 0x20000 where
			// isUnicode() is false.
			int flag = base64 ? 4 : 1;
			if (!isUCS()) flag |= 0x10000;
			if (!isUnicode()) flag |= 0x20000;
			for (int i = 0; i < len; i++) {
				int ch = obj.getChar(i);
				String escape = null;
				// A named control char below 0x20 is written as an empty element with that name,
				// for example 0x07 as bel. Chars 9, 10 and 13 have no name and stay as text.
				// Base64 output is not escaped.
				if (!base64 && ch < 0x20 && ctlEscapes[ch] != null) {
					escape = ctlEscapes[ch];
				}
				if (escape != null) {
					// Text before the escape is flushed first, and pos then moves past the escaped
					// char.
					writeContent(out, obj, pos, i, len, flag, false);
					if (ch < 0x20) out.emptyElementCheckNamespace(escape, namespace);
					else out.characters(escape, flag);
					pos = i + 1;
				}
			}
			// Writes what follows the last escape, or the whole string if there was none.
			writeContent(out, obj, pos, len, len, flag, false);
    	}
		catch (final Exception e)
		{
			throw EncoderException.wrapException(e);
		}
    }

    protected void writeContent(final EXerWriter out,
    		final AbstractString data, int pos, int end, int len,
    		int flags, boolean raw)
    	throws IOException, EncoderException, MetadataException
    {
    	// An empty string gives "". A full range uses stringValue() without copying a substring.
    	// An empty range of a non-empty string leaves s as null.
    	String s = null;
    	if (len == 0) s = "";
    	else if (pos == 0 && end == len) {
    		s = data.stringValue();
   		}
   		else if (pos < end) {
   			s = data.stringValue().substring(pos, end);
   		}
		if (raw) out.wildcard(s, flags);
    	else out.characters(s, flags);
    }

    protected void writeWildcard(final EXerWriter out,
    	final AbstractString string, int flags)
    	throws IOException, EncoderException, MetadataException
    {
    	out.wildcard(string.stringValue(), flags);
    }

    /**
     *  Returns true if the characters of this data element are Unicode.
     */
    protected
    boolean isUnicode()
    {
        return true;
    }

    /**
     *  Returns true if the data being encoded has UCS characters.
     */
    protected
    boolean isUCS()
    {
        return true;
    }

    /**
     * Traces the decoded contents; does nothing here.
     * @exclude
     */
    protected
    void traceContents(final EXerCoder coder, final AbstractString obj, int savedPos)
    {
    }

    /**
     * This method 
     * is called by the encodable
     * object during decoding.
     * @param data an encodable object to be decoded
     * @param type type information for the encodable object
     * @exclude
     */
    protected
    AbstractData decode(final EXerCoder coder,
                        final AbstractData data, final TypeInfo type,
                        final EXerReader stream)
        throws DecoderException, IOException
    {
        final AbstractString16 obj = (AbstractString16)data;
		try
		{
			final XTags xerInstructions = coder.getXERInstructions(type);
			String value;
            if ((xerInstructions != null) && xerInstructions.isBase64()) {
                int decodeFlag = 16;
                if (coder.isInList()) decodeFlag |= 0x80;
                int token = coder.nextToken(stream, decodeFlag);
                // Only tokens 6 and 7 carry base64 text. Anything else means empty content and is
                // pushed back for the caller.
                if ((token == 6) || (token == 7)) {
					value = Base64Tools.decodeString(coder.getStringToken().getBytes());
                }
                else {
                    coder.pushbackToken();
                    value =  "";	//  empty string for base64 encoding
				}
            }
            else {
				// Comments are skipped in element content but not while decoding an attribute.
				final boolean ignoreComments = !coder.decodingAttribute();
				int decodeFlag = 25;
				final boolean namespaces =
					(xerInstructions != null) && xerInstructions.isNamespaceAll();
				if (xerInstructions != null)
				{
					// Replace takes precedence over collapse. At most one of 0x20 and 0x40 is
					// added to the base flags 25.
					if (xerInstructions.isWhitespaceReplace())
						decodeFlag |= 0x20;
					else if (xerInstructions.isWhitespaceCollapse())
						decodeFlag |= 0x40;
				}
		        value = coder.decodeString(stream, ignoreComments, decodeFlag, namespaces);
	        }
			obj.setValue(value);
		}
		catch (Exception e)
		{
			throw DecoderException.wrapException(e);
		}
		return data;
    }

    static EXerPrimitive getInstance()
    {
        return c_primitive;
    }
    static EXerPrimitive c_primitive = new EXerString();
}
