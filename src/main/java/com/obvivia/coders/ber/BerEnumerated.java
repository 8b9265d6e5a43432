/*
 * Encodes and decodes ENUMERATED contents as a two's-complement integer. Encoding rejects values
 * marked as unknown enumerators, works out the smallest octet count and hands the value to the
 * coder's writeInt. Decoding reads an integer through the coder and maps it back to an enumerator
 * of the value's type.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of the ENUMERATED type.
 * 
 */
class BerEnumerated extends BerPrimitive
{
    protected BerEnumerated() {}

    /**
     * Encodes the contents of the specified ENUMERATED value.
     * @param tc TypeInfo of the ENUMERATED type.
     */
    public long encode(BerCoder coder, AbstractData value, TypeInfo tc, OutputStream os) throws EncoderException, IOException
    {
        long retVal = 0;
        Enumerated enumerated = (Enumerated)value;
        long data = enumerated.longValue();
        // The unknown-enumerator check comes after longValue, so nothing is written for such a
        // value.
        if(enumerated.isUnknownEnumerator()) {
            throw new EncoderException(ExceptionDescriptor._not_enumerated, null);
        }
        // Inverting negatives lets one loop size both signs, keeping room for the sign bit: 127
        // gives 127>>7=0, so 1 octet; 200 gives 1 and then 0, so 2 octets; -129 inverts to 128 and
        // also needs 2.
        long tmp = data < 0 ? ~data : data;
        tmp >>= 7;
        int len = 1;
        while (tmp != 0) {
            tmp >>= 8;
            len++;
        }
        // Written forwards, the primitive writes its own length before the contents.
        if (!coder.usingDefiniteLength())
            retVal += coder.encodeLength(len, os);
        if (coder.tracingEnabled())
            coder.trace(new BerTraceContents(data));
        return retVal + coder.writeInt(os, (byte)len, data);
    }

    /**
     * Decodes the contents of the specified ENUMERATED value.
     * @param tc TypeInfo of the ENUMERATED type.
     */
    public AbstractData decode(BerCoder coder, AbstractData value, TypeInfo tc, DecoderInputStream is) throws DecoderException, IOException
    {
        Enumerated enumerated = null;

        long data = coder.decodeInt(is);
        // A number with no matching enumerator falls back to the type's unknown enumerator, and
        // decoding fails only when there is none.
        enumerated = ((Enumerated)value).lookupValue(data);
        if(enumerated == null) {
            enumerated = ((Enumerated)value).getUnknownEnumerator();
        }
        if(enumerated == null) {
            throw new DecoderException(ExceptionDescriptor._not_enumerated, null);
        }
        if (coder.tracingEnabled())
            coder.trace(new BerTraceContents(data));

        return enumerated;
    }

    static BerEnumerated c_primitive = new BerEnumerated();
}
