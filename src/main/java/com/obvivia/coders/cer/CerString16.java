package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerDebug;
import com.obvivia.coders.ber.BerString16;
import com.obvivia.metadata.TypeInfo;

/**
 * CER encoder for BMPString values, two octets per character, high octet first: the octets go
 * through the coder's CerContentWriter, which writes values of more than 1000 octets in segments.
 * Decoding is that of BER.
 */
public class CerString16 extends BerString16 {
    public static CerString16 c_primitive = new CerString16();

    protected CerString16() {
        super();
    }

    public long encode(
        BerCoder coder,
        AbstractData absSource,
        TypeInfo typeInfo,
        java.io.OutputStream ostream)
        throws EncoderException, java.io.IOException {
        AbstractString16 source = (AbstractString16) absSource;
        CerCoder cerCoder = (CerCoder) coder;
        int size = source.getSize();
        CerContentWriter out =
            cerCoder.beginContent(ostream, cerCoder.getInnermostTag(typeInfo), 16L * size, -1);
        if (coder.tracingEnabled()) {
            out.start();
            BerDebug.debugString(source, coder);
        }
        for (int i = 0; i < size; i++) {
            int ch = source.getChar(i);
            out.write(ch >> 8);
            out.write(ch);
        }
        return cerCoder.endContent(out);
    }

    /**
     * Reports form 2: the content writer writes the innermost tag.
     */
    public int getForm(BerCoder coder, AbstractData val, TypeInfo info) throws java.io.IOException {
        return 2;
    }
}
