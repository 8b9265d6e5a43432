package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.UTF8Writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * XER ISO8859-1 string.
 */
  class XerString8 extends XerString {
    /** Singleton primitive instance */
    public static XerString8 c_primitive = new XerString8();
    /** Instance for UTF8String, whose value holds its UTF-8 octets, one per char */
    public static XerString8 c_utf8 = new XerString8();
    /**
     * XER ISO8859-1 string.
     */
    protected XerString8() {
    }

    protected boolean isUCS() {
        return this != c_utf8;
    }

    /**
     * Content is read with decodeString8 (a UTF8String's with decodeString32) but stored in an
     * AbstractString16. Encoding is inherited from XerString.
     */
    public AbstractData decode(XerCoder coder, AbstractData value, TypeInfo info, XerReader instream)
        throws DecoderException, IOException
    {        
        AbstractString16 x = (AbstractString16)value;
        if (isUCS()) {
            x.setValue(coder.decodeString8(instream));  
        } else {
            // The characters read are turned into their UTF-8 octets, one per char, as E-XER does.
            ByteArrayOutputStream octets = new ByteArrayOutputStream();
            for (int c : coder.decodeString32(instream)) {
                UTF8Writer.writeChar(c, octets);
            }
            x.setValue(new String(octets.toByteArray(), "ISO-8859-1"));
        }

        if (coder.tracingEnabled())
        {
            int traceLimit = coder.getTraceLimit();
            coder.trace(new XerTraceContents(Debug.debugString(x, traceLimit)));
        }
        return value; 
    }
}
