/*
 * Decodes XER text for a 16-bit string. The result of the coder's decodeString16 becomes the
 * value, which is traced, cut to the trace limit, when tracing is on. Encoding comes from
 * XerString.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * XER Java string.
 */
  class XerString16 extends XerString {
    /** Singleton primitive instance */
    public static XerString16 c_primitive = new XerString16();

    /**
     * XER Java string.
     */
    protected XerString16() {
    }
    
    public AbstractData decode(XerCoder coder, AbstractData value, TypeInfo info, XerReader instream)
        throws DecoderException, IOException
    {
        AbstractString16 x = (AbstractString16)value;
    //	This version is just for UTF-16
        x.setValue(coder.decodeString16(instream));  

        if (coder.tracingEnabled())
        {
            int traceLimit = coder.getTraceLimit();
            // Traces the stored value, not the raw input.
            coder.trace(new XerTraceContents(Debug.debugChars(x.stringValue(), 0, x.stringValue().length(), traceLimit)));                    
        }
        return value; 
    }
    
}
