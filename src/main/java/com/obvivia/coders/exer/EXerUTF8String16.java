/*
 * Handles 16-bit strings, with special handling for types tagged anyElement. On encode, anyElement
 * values first go through checkEmbedValues and then through the EXerString encode path. On decode,
 * anyElement content is captured as raw XML: the start tag is re-encoded into a char buffer, the
 * element contents are skipped while the stream saves their bytes, and those bytes are read back
 * as UTF-8 and appended. All other values use EXerString's encode and decode unchanged.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.UTF8Reader;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;

/**
 * Class for encoding/decoding strings, with support for anyElement contents.
 */
final class EXerUTF8String16 extends EXerString
{
    
    static EXerPrimitive getInstance() 
    {
        return c_primitive;
    }
    
    protected void encode(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerWriter writer)
        throws EncoderException
    {
        XTags tags = coder.getXERInstructions(typeInfo);                
        if ((tags != null) && tags.isAnyElement()) {
            // This step happens before the inherited encode, whose anyElement branch writes the
            // text as a wildcard.
            coder.checkEmbedValues(writer);
        }
        super.encode(coder, data, typeInfo, writer);
    }
    
    protected AbstractData decode(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerReader reader)
        throws DecoderException, IOException
    {
        XTags tags = coder.getXERInstructions(typeInfo);                
        if ((tags != null) && tags.isAnyElement()) {
            return decodeAnyElement(coder, data, typeInfo, reader);
        }
        
        return super.decode(coder, data, typeInfo, reader);
    }

    protected AbstractData decodeAnyElement(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerReader reader)
        throws DecoderException, IOException
    {
        AbstractString16 strVal = (AbstractString16)data;
        
        CharArrayWriter cw = new CharArrayWriter();
         
        OpenTypeDecoderStream is;
        // A reader that is already an OpenTypeDecoderStream is reused. Otherwise it is wrapped and
        // the start tag is decoded through the wrapper, so the wrapper handles the rest of the
        // read.
        if (reader instanceof OpenTypeDecoderStream) {
            is = (OpenTypeDecoderStream)reader;
        } else {
            // Replace the current reader
            is = new OpenTypeDecoderStream(reader);
            coder.decodeStartTag(is);
        }
        
        is.reset();

        // Write the start tag to the output
        coder.reencodeStartTag(cw);
        // Skip the contents, which are saved by the stream
        coder.skipContents(is);
        // Get all the decoded information
        byte[] byteVal = is.getSavedBytes();
        // The start tag was written to cw first, so the result is the start tag text followed by
        // the saved contents. Characters are read one at a time until readChar returns -1.
        ByteArrayInputStream ba = new ByteArrayInputStream(byteVal);
        while (true) {
	    int charVal = UTF8Reader.readChar(ba);
            if (charVal == -1) { 
                // EOF
                break;
            }
            // CharArrayWriter.write(int) keeps only the low 16 bits, so each value becomes one
            // UTF-16 unit.
            cw.write(charVal);
        }
        
        String contents = cw.toString();
        
        if (coder.tracingEnabled()) {
            int traceCount = coder.traceLimit();
            String traceString = 
                Debug.debugChars(contents, 0, contents.length(), traceCount);
            coder.trace(new EXerTraceContents(traceString));
        }
        // The captured text, start tag included, becomes the value, and the same data object is
        // returned.
        strVal.setValue(contents);
        return data;
    }
    
    static EXerPrimitive c_primitive = new EXerUTF8String16();
}
