/*
 * BER coder for BOOLEAN values: encode writes one content octet, 0xFF for true and 0x00 for false,
 * and decode accepts only a primitive, one-octet encoding. A single shared instance serves all
 * calls.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

final class BerBOOLEAN extends BerPrimitive
{
    static BerBOOLEAN c_primitive = new BerBOOLEAN();


    public long encode (BerCoder encoder,
                        AbstractData data,
                        TypeInfo typeInfo,
                        OutputStream ber_encoded)
        throws EncoderException, IOException

    {
        ber_encoded.write(((BOOLEAN)data).booleanValue() ? (byte)0xff : (byte)0);
        return 1;
    }

    public AbstractData decode (BerCoder decoder,
                                AbstractData data,
                                TypeInfo typeInfo,
                                DecoderInputStream ber_decoded)
        throws DecoderException, IOException
    {
        long len = decoder.getLength();
        BOOLEAN b = (BOOLEAN) data;

        // The length is checked before the constructed flag, so a constructed value with a wrong
        // length reports _inval_enc.
        if (len != 1)
            throw new DecoderException (ExceptionDescriptor._inval_enc,
                                        null);

        else if (decoder.isConstructed())
            throw new DecoderException (ExceptionDescriptor._expec_prim_fnd_constr,
                                        null);
        // Any nonzero octet decodes as true, not only 0xFF.
        b.setValue(ber_decoded.read() != 0);
        return b;
    }
}
