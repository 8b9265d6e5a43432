package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.BitOutput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;

/**
 * PER codec for a BIT STRING whose contents may be the encoding of a contained value,
 * as {@link PerContainingOctetString} is for an OCTET STRING. The bit count is that of
 * the nested encoding.
 */
final class PerContainingBitString extends PerBitString
{
    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }

    int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
            OutputBitStream stream) throws EncoderException
    {
        ContainingBitString cont = (ContainingBitString) data;
        // Set only while the encoding made here is the value, so the finally block resets it.
        boolean replacing = false;

        try {
            AbstractData decoded = cont.getDecodedValue();

            // Bits already held are encoded as they are.
            if ((cont.byteArrayValue() == null) && (decoded != null) && coder.getOption(32)) {
                ContainingBitStringInfo bitInfo = (ContainingBitStringInfo) typeInfo;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                BitOutput bitOut = new BitOutput(buffer);

                if (PerContainingOctetString.encodeContained(coder, decoded,
                        bitInfo.getContainedType(), bitInfo.getEncodedBy(), bitOut)) {
                    int bits = bitOut.bitsWritten();

                    bitOut.close();
                    cont.setValue(buffer.toByteArray(), bits);
                    replacing = true;
                    if (coder.constraintsEnabled()) {
                        coder.encValidate(data, typeInfo);
                    }
                }
            }
            return (super.encode(coder, data, typeInfo, stream));
        } catch (Exception ex) {
            throw EncoderException.wrapException(ex);
        } finally {
            if (replacing) cont.setValue(null, 0);
        }
    }

    AbstractData decode(PerCoder coder, InputBitStream stream,
            AbstractData data, TypeInfo typeInfo) throws DecoderException
    {
        ContainingBitString cont = (ContainingBitString) data;

        try {
            super.decode(coder, stream, data, typeInfo);

            ContainingBitStringInfo bitInfo = (ContainingBitStringInfo) typeInfo;

            // Without a contained type, or without option 32, the bits are kept.
            if (bitInfo.getContainedType() != null && coder.getOption(32)) {
                // The bit string is validated while it still holds the bits.
                if (coder.constraintsEnabled()) {
                    coder.decValidate(data, typeInfo);
                }
                AbstractData newVal = PerContainingOctetString.decodeContained(coder,
                        new BitInput(cont.byteArrayValue(), cont.getSize()),
                        bitInfo.getContainedType(), bitInfo.getEncodedBy());

                // Clears the bits as well.
                if (newVal != null) {
                    cont.setDecodedValue(newVal);
                }
            }
        } catch (Exception ex) {
            throw DecoderException.wrapException(ex);
        }
        return (data);
    }

    static PerCoderPrimitive c_primitive = new PerContainingBitString();
}
