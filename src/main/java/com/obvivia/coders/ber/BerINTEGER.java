package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.INTEGER;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of the INTEGER type.
 * 
 */
class BerINTEGER extends BerPrimitive
{
    protected BerINTEGER() {}

    /**
     * Encodes the contents of the specified INTEGER abstract data object.
     * @param tc TypeInfo of the INTEGER type.
     */
    public long encode(BerCoder coder, AbstractData value, TypeInfo tc, OutputStream os) throws EncoderException, IOException
    {
        long retVal = 0;
        long data = ((INTEGER)value).longValue();
        // Minimal two's-complement length: 0..127 take 1 octet, 128..32767 take 2, and -128 takes
        // 1 because ~(-128)=127.
        long tmp = data < 0 ? ~data : data;
        tmp = tmp >> 7;
        int len = 1;
        while (tmp != 0) {
            tmp = tmp >> 8;
            len++;
        }
        if (!coder.usingDefiniteLength())
            retVal += coder.encodeLength(len, os);
        if (coder.tracingEnabled())
            coder.trace(new BerTraceContents(data));
        return retVal + coder.writeInt(os, (byte)len, data);
    }

    /**
     * Decodes the contents of the specified INTEGER abstract data object.
     * @param tc TypeInfo of the INTEGER type.
     */
    public AbstractData decode(BerCoder coder, AbstractData value, TypeInfo tc, DecoderInputStream is) throws DecoderException, IOException
    {
        long data = coder.decodeInt(is);
        INTEGER primitiveInteger = (INTEGER)value;
        // The decoded number is stored into the instance that was passed in, which is then
        // returned.
        primitiveInteger.setValue(data);
        if (coder.tracingEnabled())
            coder.trace(new BerTraceContents(data));

        return primitiveInteger;
    }

    static BerINTEGER c_primitive = new BerINTEGER();
}
