package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerDebug;
import com.obvivia.coders.ber.BerString8;
import com.obvivia.metadata.TypeInfo;

/**
 * CER encoder for the character strings of one octet per character: the octets go through the
 * coder's CerContentWriter, which writes values of more than 1000 octets in segments. Decoding is
 * that of BER.
 */
public class CerString8 extends BerString8 {
    public static CerString8 c_primitive = new CerString8();

    protected CerString8() {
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
            cerCoder.beginContent(ostream, cerCoder.getInnermostTag(typeInfo), 8L * size, -1);
        if (coder.tracingEnabled()) {
            out.start();
            BerDebug.debugString(source, coder);
        }
        for (int i = 0; i < size; i++) {
            // Only the low 8 bits of each character are written.
            out.write(source.getChar(i));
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
