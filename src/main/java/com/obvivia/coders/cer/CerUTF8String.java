package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerDebug;
import com.obvivia.coders.ber.BerUTF8String;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Writer;

/**
 * CER encoder for UTF8String values held as 16-bit characters or code points: the UTF-8 octets go
 * through the coder's CerContentWriter, which writes values of more than 1000 octets in segments.
 * Decoding is that of BER.
 */
public class CerUTF8String extends BerUTF8String {
    public static CerUTF8String c_primitive = new CerUTF8String();

    protected CerUTF8String() {
        super();
    }

    public long encode(
        BerCoder coder,
        AbstractData absSource,
        TypeInfo typeInfo,
        java.io.OutputStream ostream)
        throws EncoderException, java.io.IOException {
        AbstractString source = (AbstractString) absSource;
        CerCoder cerCoder = (CerCoder) coder;
        int size = source.getSize();
        // The segments are cut from the length, so the UTF-8 width of every character is summed
        // first; a character without a UTF-8 form stops the encoding before anything is written.
        long octets = 0;
        for (int i = 0; i < size; i++) {
            int width = UTF8Writer.charWidth(source.getChar(i));
            if (width == -1)
                throw new EncoderException(ExceptionDescriptor._UTF8_bad_conversion, null,
                    "character " + source.getChar(i) + " at position " + i);
            octets += width;
        }
        CerContentWriter out =
            cerCoder.beginContent(ostream, cerCoder.getInnermostTag(typeInfo), 8L * octets, -1);
        if (coder.tracingEnabled()) {
            out.start();
            BerDebug.debugString(source.stringValue(), coder);
        }
        for (int i = 0; i < size; i++) {
            UTF8Writer.writeChar(source.getChar(i), out);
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
