/*
 * Encodes and decodes strings stored as one octet per character. Values held in CharStorage go
 * whole through the coder's storage methods. Other values are written character by character in
 * reverse, or are set from the characters the coder decodes.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.HugeString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes a character string as one octet per character, also for values held in
 * storage (HugeString).
 */
public class BerString8 extends BerPrimitive {
    public static BerString8 c_primitive = new BerString8();

    protected BerString8() {
    }

    public long
        encode(BerCoder coder, AbstractData value,
               TypeInfo root, OutputStream stream)
        throws EncoderException, IOException {

        int length;
        long len = 0;

        if (value instanceof HugeString) {
            CharStorage chars = ((HugeString)value).charStorageValue();
            // A null storage writes nothing and reports 0 octets. Otherwise the storage size is
            // the octet count, one octet per character.
            return (chars == null) ? 0
                : coder.writeStorage(new StringToByteStorage(chars), chars.getSize(), stream);
        }
        AbstractString16 data = (AbstractString16)value;
        if (coder.tracingEnabled())
            BerDebug.debugString(data, coder);
        for (length = data.getSize() - 1; length >= 0; length--) {
            // The cast keeps only the low 8 bits of each character. Characters are written last to
            // first, for a stream that fills backwards.
            stream.write((byte)data.getChar(length));
            len++;
        }
        // Equals getSize. For "abc" the octets c, b, a are written and 3 is returned.
        return len;
    }

    public AbstractData
            decode(BerCoder coder, AbstractData data,
               TypeInfo root, DecoderInputStream stream)
            throws DecoderException, IOException {

        // Storage-backed values are filled through a HugeCharWriterStream instead of from a single
        // decoded String.
        if (data instanceof HugeString) {
            ((HugeString)data).setValue(
                coder.decodeCharStorage(stream, data, HugeCharWriterStream::new));
            return data;
        }
        AbstractString16 dst = (AbstractString16)data;
        dst.setValue(coder.decodeChars(stream, true));
        // Tracing runs after setValue, so it shows the decoded value.
        if (coder.tracingEnabled())
            BerDebug.debugString(dst, coder);
        return dst;
    }
}
