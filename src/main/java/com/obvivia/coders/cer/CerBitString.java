package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerBitString;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitTool;

/**
 * CER encoder for BIT STRING values. A single shared instance is exposed through c_primitive.
 */
public class CerBitString extends BerBitString {
    public static CerBitString c_primitive = new CerBitString();

    protected CerBitString() {
        super();
    }

    public long encode(
        BerCoder coder,
        AbstractData absSource,
        TypeInfo typeInfo,
        java.io.OutputStream ostream)
        throws EncoderException, java.io.IOException {
        BitString source = (BitString) absSource;
        CerCoder cerCoder = (CerCoder) coder;
        BitStringInfo info = (BitStringInfo) typeInfo;
        CerContentWriter out;
        // The bit length the value actually holds. totalBits is the length to be encoded, which
        // can differ when named bits apply.
        long bitCount = source.getSize();

        long totalBits = bitCount;
        if (info.hasNamedBits()) {
            if (info.isBounded())
                totalBits = BitTool.padOrTruncate(source, info);
            else
                totalBits = BitTool.truncateTrailingZeroes(source);
        }

        // calculate tag
        short tag = cerCoder.getInnermostTag(typeInfo);

        // open coding block for this type
        out = cerCoder.beginContent(ostream, tag, totalBits, 0);
        if (coder.tracingEnabled()) {
            out.start();
            int nbytes = (int) ((totalBits + 7) >> 3);
            debugBits(java.util.Arrays.copyOf(source.byteArrayValue(), nbytes), (int) totalBits, nbytes, coder);
        }

        // A positive value means the encoding is longer than the stored bits and must be padded
        // with zero bits.
        long extraZeroes = totalBits - bitCount;
        if (extraZeroes <= 0 || ((bitCount & 7) != 0 && (totalBits >> 3) == (bitCount >> 3))) {
            //** no need to pad so just do a normal no fill bits encoding
            long remainingBits = totalBits;
            // Octets equal ceil(bits / 8). For 13 bits this gives 2 octets, and (8 - 13) & 7 = 3
            // unused bits.
            int totalBytes = (int) ((remainingBits + 7) >> 3);
            // get the number of unused bits in last byte
            byte unusedBits = (byte) ((8 - remainingBits) & 7);
            // The last octet is masked with 0xFF << unusedBits, so with 3 unused bits its low 3
            // bits are cleared.
            if (totalBytes > 0) {
                // write out all but the last byte
                coder.writeBytes(source.byteArrayValue(), totalBytes - 1, out);
                // write out the last byte w/unused bits cleared
                out.write(
                    (source.byteArrayValue()[totalBytes - 1])
                        & (0x00FF << unusedBits));
            }
        } else {
            long remainingBits = bitCount;
            int totalBytes = (int) ((remainingBits + 7) >> 3);
            byte unusedBits = (byte) ((8 - remainingBits) & 7);
            // The unused bits of the last stored octet already count as padding. For example, 5
            // bits padded to 24 gives 19 - 3 = 16 bits, which is 2 zero octets, for 3 octets in
            // all.
            extraZeroes -= unusedBits;
            if (totalBytes > 0) {
                //** first encode the payload, not including the last byte
                coder.writeBytes(source.byteArrayValue(), totalBytes - 1, out);
                //** next handle the last byte, i.e. the byte that contains the unused bits
                // write out the last byte w/unused bits cleared
                out.write(
                    (source.byteArrayValue()[totalBytes - 1])
                        & (0x00FF << unusedBits));
            }
            //** pad the remaining bits with zero bytes
            int zeroBytes = (int) ((extraZeroes + 7) >> 3);
            for (int i = 0; i < zeroBytes; ++i)
                out.write(0);
        }
        // 'close' coding block for this type
        return cerCoder.endContent(out);
    }

    /**
     * Reports form 2 for every value of this type.
     */
    public int getForm(BerCoder coder, AbstractData val, TypeInfo info) throws java.io.IOException {
        return 2;
    }
}
