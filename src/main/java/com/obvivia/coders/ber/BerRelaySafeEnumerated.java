package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.RelaySafeEnumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of the relay-safe ENUMERATED type: a number that
 * matches no enumerator is kept as an unknown enumerator, with this coder as
 * its relay ID, and is encoded again as it came.
 */
class BerRelaySafeEnumerated extends BerEnumerated
{
    protected BerRelaySafeEnumerated() {}

    /**
     * Encodes an unknown enumerator, which only the coder that decoded it may
     * do, as the number it came with.
     * @param tc TypeInfo of the ENUMERATED type.
     */
    public long encode(BerCoder coder, AbstractData value, TypeInfo tc, OutputStream os) throws EncoderException, IOException
    {
        RelaySafeEnumerated enumerated = (RelaySafeEnumerated)value;
        if(!enumerated.isUnknownEnumerator())
            return super.encode(coder, value, tc, os);
        coder.checkRelayID(enumerated.getRelayID(), "enumerator");
        // The contents of an ENUMERATED are those of an INTEGER.
        return BerINTEGER.c_primitive.encode(coder, new INTEGER(enumerated.longValue()), tc, os);
    }

    /**
     * Decodes the contents of the specified ENUMERATED value.
     * @param tc TypeInfo of the ENUMERATED type.
     */
    public AbstractData decode(BerCoder coder, AbstractData value, TypeInfo tc, DecoderInputStream is) throws DecoderException, IOException
    {
        long data = coder.decodeInt(is);
        // Looked up by value, since a number past the known ones has no index.
        Enumerated enumerated = ((Enumerated)value).lookupByValue(data);
        if(enumerated == null)
            enumerated = ((RelaySafeEnumerated)value).getUnknownEnumerator(data, coder.toString());
        return enumerated;
    }

    static BerRelaySafeEnumerated c_primitive = new BerRelaySafeEnumerated();
}
