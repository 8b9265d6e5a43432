/*
 * Encodes and decodes strings whose characters are 32-bit values by reusing the encode loop
 * inherited from EXerString and overriding the steps that touch characters. writeContent writes
 * slices of the value's int array, and traceContents formats that array as wide characters. decode
 * reads either base64 text, turning its bytes from UTF-8 into an int array, or plain text through
 * decodeString32. One shared instance in c_primitive serves every call.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;

import java.io.IOException;

final class EXerString32 extends EXerString
{
    
    static EXerPrimitive getInstance() 
    {
        return c_primitive;
    }
    
    protected void writeContent(EXerWriter writer, AbstractString strVal, int begChars, int endChars, int totalChars, int status, boolean asWildcard)
        throws IOException, MetadataException, EncoderException
        
    {
        int[] arrVal = null;        
        // Range example: with begChars 3 and endChars 7, the characters call writes 4 code points
        // starting at index 3. When the two are equal it writes zero code points.
        arrVal = ((AbstractString32)strVal).intArrayValue();

        if (asWildcard) {
            // The wildcard path writes the whole array and does not use the range. The anyElement
            // branch of EXerString.encode passes 0..len in any case.
            writer.wildcard(arrVal, status);
        }
        else {
            writer.characters(arrVal, begChars, endChars-begChars, status);
        }
    }
            
    protected void traceContents(EXerCoder coder, AbstractString contents, int charCount) 
    {
        // The check is repeated here because decode at the end of this class calls traceContents
        // without checking first.
        if (coder.tracingEnabled()) {
            int traceCount = coder.traceLimit();
            
            String traceString = 
                Debug.debugWideChars(((AbstractString32)contents).intArrayValue(), 0, charCount, traceCount);
            coder.trace(new EXerTraceContents(traceString));
        }
    }
    
    protected AbstractData decode(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerReader reader)
        throws DecoderException
    {   
        int[] currentString = null;
        AbstractString32 strVal = 
            (AbstractString32)data;
        
        try
        {
            // Check for base64 processing            
            XTags tags = coder.getXERInstructions(typeInfo);
            boolean bBase64 = ((tags != null) && tags.isBase64());
            if (bBase64) {
                // This is the base64Binary type - read the string
                int token = coder.nextToken(reader, 16);
                // getStringToken is read only on token codes 6 or 7. Any other token is pushed
                // back so the next read still sees it, and the value becomes an empty array.
                if ((token == 6) ||
                    (token == 7)) {
                    String strToken = coder.getStringToken();
                    // Now decode the base64 string
                    byte[] binValue = Base64Tools.decode(strToken.getBytes());
                    // The base64 payload is treated as UTF-8 bytes and widened to one int per
                    // character.
                    currentString = coder.utf8ToUcs4(binValue, 0, binValue.length);
                } else {
                    // Empty string
                    coder.pushbackToken();
                    currentString = new int[0];
                }
            } else {
                boolean isElemDecode = true;
                // Base flags are 25. Whitespace replace adds 0x20 and collapse adds 0x40, for
                // example 25 | 0x40 = 89. If both tags are set, replace is the one taken.
                int flags = 25; 
                boolean checkNamespace = false;
                
                // When an attribute is being decoded, the text is read as attribute text rather
                // than element content.
                isElemDecode = !coder.decodingAttribute();
                
                if (tags != null) {                    
                    checkNamespace = tags.isNamespaceAll();
                    if (tags.isWhitespaceReplace()) {
                        flags |= 0x20;
                    }
                    else if (tags.isWhitespaceCollapse()) {
                        flags |= 0x40;
                    }     
                }

                currentString = coder.decodeString32(
                    reader,
                    isElemDecode,
                    flags,
                    checkNamespace);
            }
            
            strVal.setValue(currentString);

            // The decoded array length is the character count for the trace.
            traceContents(coder, strVal, currentString.length);
            
            return data;
        }
        
        // Rethrow any "normal" exception type, or wrap it
        catch (Exception exception)
        {
            throw DecoderException.wrapException(exception);
        }
    }  
    
    /**
     * Created once when the class initialises and returned by getInstance.
     */
    static EXerPrimitive c_primitive = new EXerString32();
}
