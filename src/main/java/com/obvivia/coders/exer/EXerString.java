package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTags;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Class for encoding/decoding strings
 */
class EXerString extends EXerPrimitive 
{    
    // This function checks a string to see if there are any leading, trailing or
    //  multiple contiguous space characters 
    protected void validateWhitespace(AbstractString strVal)
        throws EncoderException
    {
        // Only the space character counts here; tabs and line breaks are not checked. An empty
        // string always passes.
        int len = strVal.getSize();
        if (len > 0) {
            // Check beginning and end of string
            if ((strVal.getChar(0x0000) == ' ') || (strVal.getChar(len-1) == ' ')) {
                throw new EncoderException(
                    ExceptionDescriptor._xml_collapse_ws, 
                    null);
            }
            // Check for multiple contiguous spaces
            int spaceCount = 0;
            // spaceCount is the length of the current run of spaces, so a second space in a row
            // throws. Example: "a b" passes, "a  b" throws at index 2.
            for (int i = 0; i < len; i++) {
                if (strVal.getChar(i) == ' ') {
                    spaceCount++;
                    if (spaceCount > 1) {
                        throw new EncoderException(
                            ExceptionDescriptor._xml_collapse_ws, 
                            null);
                    }
                } else {
                    spaceCount = 0;
                }
            }
        }        
    }
    
    /**
     * Escape element names indexed by code point 0x00 to 0x1F, so the table must keep exactly 32
     * entries. Null entries (tab, line feed, carriage return) are written as ordinary characters.
     */
    static final String[] ctlEscapes =
    {
        "nul",      //  0x0000
        "soh",      //  0x0001
        "stx",      //  0x0002
        "etx",      //  0x0003
        "eot",      //  0x0004
        "enq",      //  0x0005
        "ack",      //  0x0006
        "bel",      //  0x0007
        "bs",       //  0x0008
        null,       //  0x0009
        null,       //  0x000a
        "vt",       //  0x000b
        "ff",       //  0x000c
        null,       //  0x000d
        "so",       //  0x000e
        "si",       //  0x000f
        "dle",      //  0x0010
        "dc1",      //  0x0011
        "dc2",      //  0x0012
        "dc3",      //  0x0013
        "dc4",      //  0x0014
        "nak",      //  0x0015
        "syn",      //  0x0016
        "etb",      //  0x0017
        "can",      //  0x0018
        "em",       //  0x0019
        "sub",      //  0x001a
        "esc",      //  0x001b
		"is4",      //  0x001c
		"is3",      //  0x001d
		"is2",      //  0x001e
		"is1",      //  0x001f
    };    
    
    /**
     * Writes the value as character content. Each control character that has a name in ctlEscapes
     * is replaced by an empty element of that name.
     */
    protected void encode(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerWriter writer)
        throws EncoderException
    {
        try{
            AbstractString strVal  = (AbstractString)data;
            
            int len = strVal.getSize();

            // Perform various data validation operations
            XTags tags = coder.getXERInstructions(typeInfo);
            if (tags != null) {
                // anyElement contents are written as a wildcard
                if (tags.isAnyElement()) {
                    // The anyElement form returns here, before whitespace validation, tracing and
                    // escape handling, and writes the whole value as a wildcard.
                    int status = 1;
                    if (!isUCS()) {
                        status |= 0x10000;
                    }
                    writeContent(writer, strVal, 0, len, len, status, true);
                    return;
                }

                // Check for whitespace validation errors
                if (tags.isWhitespaceCollapse()) {
                    validateWhitespace(strVal);
                }
            }
            
            // Namespace used for the control character escape elements
            XNamespace namespace = null;
            // Escape elements get the ASN.1 namespace only when namespace-all is set; otherwise
            // they are written with a null namespace.
            if ((tags != null) && tags.isNamespaceAll()) {
                namespace = XNamespace.cASN1;
            }
            
            if (coder.tracingEnabled()) {
                traceContents(coder, strVal, len);
            }
            
            boolean isUTF8 = isUnicode();
            
            // Check for base64 processing            
            boolean bBase64 = ((tags != null) && tags.isBase64());
            
            // Base64 starts from status 4 instead of 1; the UCS and Unicode bits are added on top
            // of either.
            int putStatus  = bBase64 ? 4 : 1;
            if (!isUCS()) {
                putStatus |= 0x10000;
            }
            if (!isUTF8) {
                putStatus |= 0x20000;
            }
            
            int begChars = 0;
            String elemName = null;
            
            // We read each character and check for control sequences.  If not found,
            //  we continue with the next character.  If a control sequence is
            //  found, we call writeContent to write the current string contents
            //  and then write the escape element.
            for (int i = 0;i < len; i++) {
                // Note:  We do not perform this translation if the base64
                //  flag is specified
                
                int charVal = strVal.getChar(i);
                
                // Check for control character
                elemName = null;
                // With base64 set, control characters are never escaped. The check for values
                // below 0x20 also keeps the table index in range.
                if (!bBase64 && (charVal < 0x20)) {
                    if (ctlEscapes[charVal] != null) {
                        elemName = ctlEscapes[charVal];
                    }
                }
                
                if (elemName != null) {
                    // Write out any characters specified up to the current point
                    writeContent(writer, strVal, begChars, i, len, putStatus, false);
                    
                    // Write elemName as an empty element (or just the contents if it's not in the control sequence range)
                    if (charVal < 0x20) {
                        writer.emptyElementCheckNamespace(elemName, namespace);
                    } else {
                        // Write out the content
                        writer.characters(elemName, putStatus);
                    }
                    
                    // Skip the character that was replaced
                    begChars = i + 1;    
                }
            }
            
            // Write any remaining characters
            writeContent(writer, strVal, begChars, len, len, putStatus, false);
            
        }
        catch(Exception ex) {
            // Every exception raised above, including those from validateWhitespace, passes
            // through wrapException.
            throw EncoderException.wrapException(ex);
        }
    }
    
    // This function uses the strVal.stringValue() method to generate a string containing the
    //  characters in the String and writes the string.
    protected void writeContent(
        EXerWriter writer, 
        AbstractString strVal, 
        int begChars, 
        int endChars, 
        int totalChars, 
        int status, 
        boolean asWildcard)
        throws IOException, EncoderException, MetadataException
    {
        
        String writeString = null;
        
        // begChars and endChars index stringValue(), end exclusive. An empty value writes "" and
        // the full range writes stringValue() directly; otherwise, for example, begChars 2 and
        // endChars 5 write characters 2 to 4.
        if (totalChars == 0) {
            writeString = "";
        }
        else if ((begChars == 0) && (endChars == totalChars)) {
            writeString = strVal.stringValue();
        }
        else {
            if (begChars < endChars) {
                StringBuffer sb = 
                    new StringBuffer(strVal.stringValue().substring(begChars, endChars));
                writeString = sb.toString();
            }
        }
        
        if (asWildcard) {
            writer.wildcard(writeString, status);
        }
        else {
            writer.characters(writeString, status);
        }
    }
    
    // This function forwards the request to the EXerWriter wildcard function.
    protected void writeWildcard(
        EXerWriter writer, 
        AbstractString strVal, 
        int status)
        throws IOException, EncoderException, MetadataException
    {
        // Always writes the whole value; no range applies.
        writer.wildcard(strVal.stringValue(), status);
    }
    
    // Default implementation of "is Unicode"
    protected boolean isUnicode() 
    {
        // Protected so a subclass can return false, which makes encode add status bit 0x20000.
        return true;
    }
        
    // Default implementation of "is UCS"
    protected boolean isUCS() 
    {
        // When this returns false, encode adds bit 0x10000 to both the wildcard and the character
        // status.
        return true;
    }
    
    /**
     * encode checks tracingEnabled before calling this. len sets how many characters are passed,
     * and traceLimit is passed as a further cap.
     */
    protected void traceContents(EXerCoder coder, AbstractString contents, int len) 
    {
        int traceCount = coder.traceLimit();
        String contentString = contents.stringValue();            
        String traceString = 
            Debug.debugChars(contentString, 0, len, traceCount);
        coder.trace(new EXerTraceContents(traceString));
    }

    /**
     * Decodes into the given object, which must be an AbstractString16, and returns that same
     * object.
     */
    protected AbstractData decode(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerReader reader)
        throws DecoderException, IOException
    {   
        AbstractString16 strVal = 
            (AbstractString16)data;
        
        try
        {
            String currentString = null;

            // Check for base64 processing            
            XTags tags = coder.getXERInstructions(typeInfo);
            boolean bBase64 = ((tags != null) && tags.isBase64());
            if (bBase64) {
                // This is the base64Binary type - read the string
                int flags = 16;
                if (coder.isInList()) {
                    flags |= 0x80;
                }
                // Token 6 or 7 carries the base64 text. Any other token is pushed back for the
                // next reader and the value becomes empty.
                int token = coder.nextToken(reader, flags);
                if ((token == 6) ||
                    (token == 7)) {
                    // Now decode the base64 string
                    currentString = Base64Tools.decodeString(coder.getStringToken().getBytes());
                } else {
                    // Empty string
                    coder.pushbackToken();
                    currentString = "";
                }
            } else {
                boolean isElemDecode = true;
                int flags = 25; 
                boolean checkNamespace = false;
                
                // Attribute values are decoded with isElemDecode false.
                isElemDecode = !coder.decodingAttribute();
                
                if (tags != null) {                    
                    checkNamespace = tags.isNamespaceAll();
                    // Whitespace replace wins over collapse when both are set, since only one bit
                    // is ever added.
                    if (tags.isWhitespaceReplace()) {
                        flags |= 0x20;
                    }
                    else if (tags.isWhitespaceCollapse()) {
                        flags |= 0x40;
                    }    
                }
                
                currentString = coder.decodeString(
                    reader,
                    isElemDecode,
                    flags,
                    checkNamespace);
            }
            
            strVal.setValue(currentString);

            if (coder.tracingEnabled()) {
                int traceCount = coder.traceLimit();
                String traceString = 
                    Debug.debugChars(currentString, 0, currentString.length(), traceCount);
                coder.trace(new EXerTraceContents(traceString));
            }
            
            return data;
        }
        
        // Rethrow any "normal" exception type, or wrap it
        catch (Exception exception)
        {
            throw DecoderException.wrapException(exception);
        }
    }  

    /**
     * Static, so EXerString32 and EXerUTF8String16 declare their own getInstance and c_primitive;
     * these hide this one instead of overriding it.
     */
    static EXerPrimitive getInstance() 
    {
        return c_primitive;
    }
    
    static EXerPrimitive c_primitive = new EXerString();
}
