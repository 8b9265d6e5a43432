package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerString32;
import com.obvivia.metadata.TypeInfo;

/**
 * CER encoder for UniversalString values, four octets per character, most
 * significant first: the octets go through the coder's CerContentWriter, which writes values of
 * more than 1000 octets in segments. Decoding is that of BER.
 */
public class CerString32 extends BerString32 {
    public static CerString32 c_primitive = new CerString32();

    protected CerString32() {
        super();
    }

    public long encode(
        BerCoder coder,
        AbstractData absSource,
        TypeInfo typeInfo,
        java.io.OutputStream ostream)
        throws EncoderException, java.io.IOException {
        AbstractString32 source = (AbstractString32) absSource;
        CerCoder cerCoder = (CerCoder) coder;
        int size = source.getSize();
        CerContentWriter out =
            cerCoder.beginContent(ostream, cerCoder.getInnermostTag(typeInfo), 32L * size, -1);
        for (int i = 0; i < size; i++) {
            int ch = source.getChar(i);
            out.write(ch >> 24);
            out.write(ch >> 16);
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
