/*
 * Encodes and decodes strings of 32-bit characters. Encoding writes each character through
 * coder.writeChar, so the coder decides how it appears in XML. Decoding takes the int array from
 * decodeString32 as the new value. Only encoding emits a trace event.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * XER 32-bit character string.
 */
  class XerString32 extends XerPrimitive {
    /** Singleton primitive instance */
    public static XerString32 c_primitive = new XerString32();

    /**
     * XER 32-bit character string.
     */
    protected XerString32() {
    }

    /* (non-Javadoc)
     * @see com.obvivia.coders.xer.XerPrimitive#encode(com.obvivia.coders.xer.XerCoder, com.obvivia.asn1.AbstractData, com.obvivia.metadata.TypeInfo, com.obvivia.coders.xer.XerWriter)
     */
    public void encode(XerCoder coder, AbstractData value, TypeInfo info, XerWriter instream)
        throws EncoderException, IOException {
        AbstractString32  s    = (AbstractString32)value;
        int               size = s.getSize();

        if (coder.tracingEnabled())
        {
            int traceLimit = coder.getTraceLimit();
            // The trace shows at most the coder's trace limit of characters, taken from the int
            // array.
            coder.trace(new XerTraceContents(Debug.debugWideChars(s.intArrayValue(), 0, size, traceLimit)));                    
        }
        for (int i = 0; i < size; i++)
        {
            coder.writeChar(s.getChar(i), instream);
        }
    }
    
    public AbstractData decode(XerCoder coder, AbstractData value, TypeInfo info, XerReader instream)
        throws DecoderException, IOException
    {
        AbstractString32 x = (AbstractString32)value;
        x.setValue(coder.decodeString32(instream));  
        // The same object that was passed in is returned, now holding the decoded characters.
        return value; 
    }
}
