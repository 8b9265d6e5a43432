package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * XER ISO8859-1 string.
 */
  class XerString8 extends XerString {
    /** Singleton primitive instance */
    public static XerString8 c_primitive = new XerString8();
    /**
     * XER ISO8859-1 string.
     */
    protected XerString8() {
    }

    /**
     * Content is read with decodeString8 but stored in an AbstractString16. Encoding is inherited
     * from XerString.
     */
    public AbstractData decode(XerCoder coder, AbstractData value, TypeInfo info, XerReader instream)
        throws DecoderException, IOException
    {        
        AbstractString16 x = (AbstractString16)value;
        x.setValue(coder.decodeString8(instream));  

        if (coder.tracingEnabled())
        {
            int traceLimit = coder.getTraceLimit();
            coder.trace(new XerTraceContents(Debug.debugChars(x.stringValue(), 0, x.stringValue().length(), traceLimit)));                    
        }
        return value; 
    }
}
