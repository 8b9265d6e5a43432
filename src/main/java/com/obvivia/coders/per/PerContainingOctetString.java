package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                if (encodeContained(coder, decoded, octetInfo.getContainedType(),
                                    octetInfo.getEncodedBy(), buffer)) {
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

            // Without a contained type, or without option 32, the octets are kept.
            if (octetInfo.getContainedType() != null && coder.getOption(32)) {
                // The octet string is validated while it still holds the octets.
                if (coder.constraintsEnabled()) {
                    coder.decValidate(data, typeInfo);
                }
                byte[] octets = cont.byteArrayValue();
                AbstractData newVal = decodeContained(coder, new BitInput(octets, octets.length * 8),
                                                      octetInfo.getContainedType(),
                                                      octetInfo.getEncodedBy());

                // Clears the octets as well.
                if (newVal != null) {
                    cont.setDecodedValue(newVal);
                }
            }
        } catch (Exception ex) {
            throw DecoderException.wrapException(ex);
        }
        return (data);
    }

    /**
     * Encode a contained value with a coder of the rules ENCODED BY names, or
     * else of the rules of this coder.
     *
     * @param   coder           the coder doing the encode
     * @param   value           the contained value
     * @param   type            the contained type, or null for the type of the value
     * @param   encodedBy       the rules ENCODED BY names, or null
     * @param   out             the stream the encoding is written to
     *
     * @return  false if the rules have no coder, so that nothing was written
     */
    static boolean encodeContained(PerCoder coder, AbstractData value, TypeInfo type,
            EncodedBy encodedBy, OutputStream out) throws EncoderException, MetadataException
    {
        GenericCoder nestedCoder = coder.getCoder((encodedBy != null) ? encodedBy
                                                  : (EncodedBy) coder.getEncodingRules());

        if (nestedCoder == null) {
            return false;
        }
        if (coder.tracingEnabled()) {
            coder.trace(new PerTraceBeginContaining(nestedCoder, false));
        }
        nestedCoder.encode(value, out, (type != null) ? type : value.getTypeInfo());
        if (coder.tracingEnabled()) {
            coder.trace(new PerTraceEndContaining(nestedCoder, true));
        }
        return true;
    }

    /**
     * Decode a contained value with a coder of the rules ENCODED BY names, or
     * else of the rules of this coder.
     *
     * @param   coder           the coder doing the decode
     * @param   in              the stream the encoding is read from
     * @param   type            the contained type
     * @param   encodedBy       the rules ENCODED BY names, or null
     *
     * @return  the value, null if the rules have no coder
     */
    static AbstractData decodeContained(PerCoder coder, InputStream in, TypeInfo type,
            EncodedBy encodedBy) throws DecoderException
    {
        GenericCoder nestedCoder = coder.getCoder((encodedBy != null) ? encodedBy
                                                  : (EncodedBy) coder.getEncodingRules());

        if (nestedCoder == null) {
            return null;
        }
        if (coder.tracingEnabled()) {
            coder.trace(new PerTraceBeginContaining(nestedCoder, true));
        }
        AbstractData value = nestedCoder.decode(in, type);

        if (coder.tracingEnabled()) {
            coder.trace(new PerTraceEndContaining(nestedCoder, false));
        }
        return value;
    }

    static PerCoderPrimitive c_primitive = new PerContainingOctetString();
}
