package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.BitOutput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of a BIT STRING with a CONTAINING constraint. With contained
 * values enabled (option 32) the decoded value is encoded into the bits, and decoded
 * from them, with the rules ENCODED BY names, or else with the rules of this coder; the
 * bits are coded as those of any BIT STRING. The bit count is that of the contained
 * encoding, so that a PER encoding keeps its exact length.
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
                TypeInfo type = cinfo.getContainedType();
                if (type == null)
                    type = value.getTypeInfo();
                EncodedBy encodedBy = cinfo.getEncodedBy();
                if (encodedBy == null)
                    encodedBy = (EncodedBy)coder.getEncodingRules();
                GenericCoder useCoder = coder.getCoder(encodedBy);
                if (useCoder != null) {
                    if (coder.tracingEnabled()) {
                        coder.configureChildTracer(useCoder, false);
                        coder.traceBeginContaining(null);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    BitOutput bitOut = new BitOutput(out);
                    useCoder.encode(value, bitOut, type);
                    int bits = bitOut.bitsWritten();
                    bitOut.close();
                    if (coder.tracingEnabled())
                        coder.traceEndContaining(useCoder, false);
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
            TypeInfo type = cinfo.getContainedType();
            // Without a contained type, or without option 32, the bits are kept.
            if (type == null || !coder.getOption(32))
                return target;
            EncodedBy encodedBy = cinfo.getEncodedBy();
            if (encodedBy == null)
                encodedBy = (EncodedBy)coder.getEncodingRules();
            GenericCoder useCoder = coder.getCoder(encodedBy);
            if (useCoder != null) {
                if (coder.tracingEnabled()) {
                    coder.configureChildTracer(useCoder, false);
                    coder.traceBeginContaining(null);
                }
                // The constraints of the BIT STRING apply to the bits, before they go.
                if (coder.constraintsEnabled())
                    coder.decValidate(target, info);
                AbstractData value = useCoder.decode(new BitInput(target.byteArrayValue(), target.getSize()), type);
                if (coder.tracingEnabled())
                    coder.traceEndContaining(useCoder, false);
                // Clears the bits as well.
                target.setDecodedValue(value);
            }
            return target;
        }
        catch (Exception e) {
            throw DecoderException.wrapException(e);
        }
    }
}
