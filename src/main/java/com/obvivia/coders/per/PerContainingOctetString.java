package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;

/**
 * PER codec for an OCTET STRING whose contents may be the encoding of a contained
 * value, encoded and decoded with a nested coder: the coder of the rules ENCODED BY
 * names, or else a coder of this coder's rules.
 */
final class PerContainingOctetString extends PerOctetString
{
    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }

    int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
            OutputBitStream stream) throws EncoderException
    {
        ContainingOctetString cont = (ContainingOctetString) data;
        // Set only while the encoding made here is the value, so the finally block resets it.
        boolean replacing = false;

        try {
            AbstractData decoded = cont.getDecodedValue();

            // Octets already held are encoded as they are.
            if ((cont.byteArrayValue() == null) && (decoded != null) && coder.getOption(32)) {
                ContainingOctetStringInfo octetInfo = (ContainingOctetStringInfo) typeInfo;
                TypeInfo containedType = octetInfo.getContainedType();

                if (containedType == null) {
                    containedType = decoded.getTypeInfo();
                }
                EncodedBy encRd = octetInfo.getEncodedBy();
                if (encRd == null) {
                    encRd = (EncodedBy) coder.getEncodingRules();
                }
                GenericCoder nestedCoder = coder.getCoder(encRd);

                if (nestedCoder != null) {
                    if (coder.tracingEnabled()) {
                        coder.trace(new PerTraceBeginContaining(nestedCoder, false));
                    }
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    nestedCoder.encode(decoded, buffer, containedType);
                    if (coder.tracingEnabled()) {
                        coder.trace(new PerTraceEndContaining(nestedCoder, true));
                    }
                    // The size seen by the octet string encoder and by the validation is the
                    // length of the encoding.
                    cont.setValue(buffer.toByteArray());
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
            if (replacing) cont.setValue((byte[]) null);
        }
    }

    AbstractData decode(PerCoder coder, InputBitStream stream,
            AbstractData data, TypeInfo typeInfo) throws DecoderException
    {
        ContainingOctetString cont = (ContainingOctetString) data;

        try {
            super.decode(coder, stream, data, typeInfo);

            ContainingOctetStringInfo octetInfo = (ContainingOctetStringInfo) typeInfo;
            TypeInfo containedType = octetInfo.getContainedType();

            // Without a contained type, or without option 32, the octets are kept.
            if (containedType == null || !coder.getOption(32)) {
                return (data);
            }
            EncodedBy encRd = octetInfo.getEncodedBy();
            if (encRd == null) {
                encRd = (EncodedBy) coder.getEncodingRules();
            }
            GenericCoder nestedCoder = coder.getCoder(encRd);

            if (nestedCoder != null) {
                if (coder.tracingEnabled()) {
                    coder.trace(new PerTraceBeginContaining(nestedCoder, true));
                }
                // The octet string is validated while it still holds the octets.
                if (coder.constraintsEnabled()) {
                    coder.decValidate(data, typeInfo);
                }
                byte[] octets = cont.byteArrayValue();
                AbstractData newVal = nestedCoder.decode(new BitInput(octets, octets.length * 8),
                                                         containedType);

                if (coder.tracingEnabled()) {
                    coder.trace(new PerTraceEndContaining(nestedCoder, false));
                }
                // Clears the octets as well.
                cont.setDecodedValue(newVal);
            }
        } catch (Exception ex) {
            throw DecoderException.wrapException(ex);
        }
        return (data);
    }

    static PerCoderPrimitive c_primitive = new PerContainingOctetString();
}
