/*
 * BER coder for BIT STRING values: encode writes the bit bytes with the trailing unused bits
 * cleared and the count of unused bits, and decode rebuilds the bit length from the content bytes
 * and the unused count. A single shared instance serves all calls.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

public class BerBitString extends BerPrimitive
{
    public static BerBitString c_primitive = new BerBitString();

    protected BerBitString() {
    }

    public long encode (BerCoder encoder,
                        AbstractData data,
                        TypeInfo typeInfo,
                        OutputStream ber_encoded)
        throws EncoderException, IOException
    {
        long encoded = 0;

        BitString b = (BitString) data;
        long blen = b.getSize();
        // For example, blen 10 gives nbytes 2 and unused (8 - 10) & 7 = 6; blen 0 gives nbytes 0
        // and unused 0.
        int nbytes = (int)((blen + 7) >> 3);    // # of bytes in Java array
        int unused = (int)((8 - blen) & 7);     // # unused bits in last byte

        if (nbytes > 0) {
            // Output goes back to front, so the last byte comes first, masked so its unused low
            // bits are zero; with 6 unused bits the mask keeps the top 2 bits.
            ber_encoded.write((byte)(b.byteArrayValue()[nbytes - 1] & (0xFF << unused)));
            encoded++;
            int octeted = nbytes - 1;

            encoded += encoder.writeBytes(b.byteArrayValue(), octeted, ber_encoded);
        }
        // The unused-bit count is written last, so it ends up as the first content octet; an empty
        // bit string encodes as the single octet 0.
        ber_encoded.write((byte) unused);
        encoded++;
        return encoded;
    }

    public AbstractData decode (BerCoder decoder,
                                AbstractData data,
                                TypeInfo typeInfo,
                                DecoderInputStream ber_decoded)
        throws DecoderException, IOException
    {

        BitString b = (BitString) data;

        byte[] value = decoder.decodeBytes (ber_decoded,
                                            true, true);
        // For example, 2 content bytes with 6 unused bits give a bit length of 16 - 6 = 10.
        b.setValue (value,
                    (value.length*8)-decoder.getUnused());
        return data;
    }

    protected static void debugBits(byte[] bytes, int len, int unused, BerCoder decoder) {
    }
}
