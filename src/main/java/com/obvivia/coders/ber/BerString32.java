package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes a 32-bit character string (UniversalString) as four octets per character, most
 * significant first (X.690 8.23.7).
 */
public class BerString32 extends BerPrimitive {
    public static BerString32 c_primitive = new BerString32();

    protected BerString32() {
    }

    public long
        encode(BerCoder coder, AbstractData value,
               TypeInfo root, OutputStream stream)
        throws EncoderException, IOException {

        AbstractString32 data = (AbstractString32)value;
        long len = 0;
        // Characters are written from the last one, and the least significant octet first. A
        // stream that fills backwards, such as OSSRevOutputStream, then holds them in order, most
        // significant octet first. For example, 'A' ends up as 00 00 00 41.
        for (int i = data.getSize() - 1; i >= 0; i--) {
            int ch = data.getChar(i);
            for (int shift = 0; shift < 32; shift += 8) {
                stream.write(ch >> shift);
                len++;
            }
        }
        return len;
    }

    /**
     * Decodes the octets, primitive or in segments, and groups them by four into characters.
     */
    public AbstractData
            decode(BerCoder coder, AbstractData data,
               TypeInfo root, DecoderInputStream stream)
            throws DecoderException, IOException {

        byte[] octets = coder.decodeBytes(stream, false, true);
        String32Converter conv = new String32Converter(octets.length / 4);
        conv.write(octets);
        ((AbstractString32)data).setValue(conv.toIntArray());
        return data;
    }
}
