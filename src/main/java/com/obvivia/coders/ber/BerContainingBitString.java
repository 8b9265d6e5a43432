package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.BitOutput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of a BIT STRING with a CONTAINING constraint, as
 * {@link BerContainingOctetString} is of an OCTET STRING. The bit count is that of the
 * contained encoding, so that a PER encoding keeps its exact length.
 */
class BerContainingBitString extends BerBitString
{
    static BerContainingBitString c_primitive = new BerContainingBitString();

    protected BerContainingBitString() {}

    public long encode(BerCoder coder, AbstractData data, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        ContainingBitString source = (ContainingBitString)data;
        // Set while the bits hold the encoding made here, which is dropped again afterwards.
        boolean release = false;
        try {
            AbstractData value = source.getDecodedValue();
            // Bits already held are encoded as they are.
            if (source.byteArrayValue() == null && value != null && coder.getOption(32)) {
                ContainingBitStringInfo cinfo = (ContainingBitStringInfo)info;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BitOutput bitOut = new BitOutput(out);
                if (BerContainingOctetString.encodeContained(coder, value, cinfo.getContainedType(),
                                                             cinfo.getEncodedBy(), bitOut)) {
                    int bits = bitOut.bitsWritten();
                    bitOut.close();
                    release = true;
                    source.setValue(out.toByteArray(), bits);
                    if (coder.constraintsEnabled())
                        coder.encValidate(source, info);
                }
            }
            return super.encode(coder, source, info, os);
        }
        catch (Exception e) {
            throw EncoderException.wrapException(e);
        }
        finally {
            if (release)
                source.setValue(null, 0);
        }
    }

    public AbstractData decode(BerCoder coder, AbstractData data, TypeInfo info, DecoderInputStream is)
        throws DecoderException, IOException
    {
        ContainingBitString target = (ContainingBitString)data;
        try {
            super.decode(coder, target, info, is);
            ContainingBitStringInfo cinfo = (ContainingBitStringInfo)info;
            // Without a contained type, or without option 32, the bits are kept.
            if (cinfo.getContainedType() != null && coder.getOption(32)) {
                // The constraints of the BIT STRING apply to the bits, before they go.
                if (coder.constraintsEnabled())
                    coder.decValidate(target, info);
                AbstractData value = BerContainingOctetString.decodeContained(coder,
                    new BitInput(target.byteArrayValue(), target.getSize()),
                    cinfo.getContainedType(), cinfo.getEncodedBy());
                // Clears the bits as well.
                if (value != null)
                    target.setDecodedValue(value);
            }
            return target;
        }
        catch (Exception e) {
            throw DecoderException.wrapException(e);
        }
    }
}
