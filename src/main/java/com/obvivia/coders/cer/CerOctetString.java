package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OctetString;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerDebug;
import com.obvivia.coders.ber.BerOctetString;
import com.obvivia.metadata.TypeInfo;

/**
 * CER encoder for OCTET STRING values: the octets go through the coder's CerContentWriter, which
 * writes values of more than 1000 octets in segments. Decoding is that of BER.
 */
public class CerOctetString extends BerOctetString {
    public static CerOctetString c_primitive = new CerOctetString();

    protected CerOctetString() {
        super();
    }

    public long encode(
        BerCoder coder,
        AbstractData absSource,
        TypeInfo typeInfo,
        java.io.OutputStream ostream)
        throws EncoderException, java.io.IOException {
        OctetString source = (OctetString) absSource;
        CerCoder cerCoder = (CerCoder) coder;
        int size = source.getSize();
        CerContentWriter out =
            cerCoder.beginContent(ostream, cerCoder.getInnermostTag(typeInfo), 8L * size, -1);
        if (coder.tracingEnabled()) {
            out.start();
            BerDebug.debugOctets(source.byteArrayValue(), size, coder);
        }
        if (size > 0) {
            coder.writeBytes(source.byteArrayValue(), size, out);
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
