/*
 * Converts 16-bit character strings between value objects and BER content octets. Values held in
 * character storage go through a byte-storage adapter and the coder's storage writer, or on
 * decoding through a storage writer created for each call. Ordinary values are written one
 * character at a time and read back through the coder's two-byte decoder.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.HugeBMPString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes a 16-bit character string as two octets per character, also for values
 * held in storage (HugeBMPString).
 */
public class BerString16 extends BerPrimitive {
    public static BerString16 c_primitive = new BerString16();

    protected BerString16() {
    }

    public long
        encode(BerCoder coder, AbstractData value,
               TypeInfo root, OutputStream stream)
        throws EncoderException, IOException {

        int length;
        long len = 0;
        int ch;

        if (value instanceof HugeBMPString) {
            CharStorage chars = ((HugeBMPString)value).charStorageValue();
            // A storage-backed value without storage encodes as zero content octets.
            if (chars == null) {
                return 0;
            }
            BMPToByteStorage octets = new BMPToByteStorage(chars);
            return coder.writeStorage(octets, octets.getSize(), stream);
        }
        AbstractString16 data = (AbstractString16)value;
        if (coder.tracingEnabled())
            BerDebug.debugString(data, coder);
        // Characters go out last to first, low byte before high, so a stream that fills from the
        // end holds them in order and big-endian: "AB" is written 42 00 41 00 and reads back as 00
        // 41 00 42.
        for (length = data.getSize() - 1; length >= 0; length--) {
            ch = data.getChar(length);
            stream.write((byte)ch);
            len++;
            stream.write((byte)(ch >> 8)); // big endian
            len++;
        }
        return len;
    }

    public AbstractData
            decode(BerCoder coder, AbstractData data,
               TypeInfo root, DecoderInputStream stream)
            throws DecoderException, IOException {

        if (data instanceof HugeBMPString) {
            ((HugeBMPString)data).setValue(
                coder.decodeCharStorage(stream, data, HugeChar16WriterStream::new));
            return data;
        }
        AbstractString16 dst = (AbstractString16)data;
        dst.setValue(coder.decode2ByteChars(stream));
        if (coder.tracingEnabled())
            BerDebug.debugString(dst, coder);
        return dst;
    }
}
