package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * XER Java string.
 */
abstract class XerString extends XerPrimitive {

    /**
     * XER Java string.
     */
    protected XerString() {
    }

    /* (non-Javadoc)
     * @see com.obvivia.coders.xer.XerPrimitive#encode(com.obvivia.coders.xer.XerCoder, com.obvivia.asn1.AbstractData, com.obvivia.metadata.TypeInfo, com.obvivia.coders.xer.XerWriter)
     */
    public void encode(XerCoder coder, AbstractData value, TypeInfo info, XerWriter instream)
        throws EncoderException, IOException {
        // value must be an AbstractString16. XerString8 and XerString16 both use this encoder.
        AbstractString16  s    = (AbstractString16)value;
        int               size = s.getSize();

        if (coder.tracingEnabled()) {
            int traceLimit = coder.getTraceLimit();
            coder.trace(new XerTraceContents(Debug.debugString(s, traceLimit)));
        }

        // Each character goes through coder.writeChar, so all output passes the coder's character
        // handling.
        for (int i = 0; i < size; i++)
        {
            int c = s.getChar(i);
            // Chars that are UTF-8 octets, not characters, go out as they are above 0x7f: they
            // already encode the characters.
            if (c > 0x7f && !isUCS())
                instream.write(c);
            else
                coder.writeChar(c, instream);
        }
    }

    /**
     * False when the chars of the value are its UTF-8 octets (UTF8String), as in E-XER.
     */
    protected boolean isUCS() {
        return true;
    }
}
