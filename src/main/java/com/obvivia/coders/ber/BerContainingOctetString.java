package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of an OCTET STRING with a CONTAINING constraint. With
 * contained values enabled (option 32) the decoded value is encoded into the octets,
 * and decoded from them, with the rules ENCODED BY names, or else with the rules of
 * this coder; the octets are coded as those of any OCTET STRING.
 */
class BerContainingOctetString extends BerOctetString
{
    static BerContainingOctetString c_primitive = new BerContainingOctetString();

    protected BerContainingOctetString() {}

    public long encode(BerCoder coder, AbstractData data, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        ContainingOctetString source = (ContainingOctetString)data;
        // Set while the octets hold the encoding made here, which is dropped again afterwards.
        boolean release = false;
        try {
            AbstractData value = source.getDecodedValue();
            // Octets already held are encoded as they are.
            if (source.byteArrayValue() == null && value != null && coder.getOption(32)) {
                ContainingOctetStringInfo cinfo = (ContainingOctetStringInfo)info;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (encodeContained(coder, value, cinfo.getContainedType(), cinfo.getEncodedBy(), out)) {
                    release = true;
                    source.setValue(out.toByteArray());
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
                source.setValue(null);
        }
    }

    public AbstractData decode(BerCoder coder, AbstractData data, TypeInfo info, DecoderInputStream is)
        throws DecoderException, IOException
    {
        ContainingOctetString target = (ContainingOctetString)data;
        try {
            super.decode(coder, target, info, is);
            ContainingOctetStringInfo cinfo = (ContainingOctetStringInfo)info;
            // Without a contained type, or without option 32, the octets are kept.
            if (cinfo.getContainedType() != null && coder.getOption(32)) {
                // The constraints of the OCTET STRING apply to the octets, before they go.
                if (coder.constraintsEnabled())
                    coder.decValidate(target, info);
                AbstractData value = decodeContained(coder, new ByteArrayInputStream(target.byteArrayValue()),
                                                     cinfo.getContainedType(), cinfo.getEncodedBy());
                // Clears the octets as well.
                if (value != null)
                    target.setDecodedValue(value);
            }
            return target;
        }
        catch (Exception e) {
            throw DecoderException.wrapException(e);
        }
    }

    /**
     * Encodes a contained value with a coder of the rules ENCODED BY names, or else of
     * the rules of this coder.
     *
     * @param coder      The BER coder object.
     * @param value      The contained value.
     * @param type       The contained type, or null for the type of the value.
     * @param encodedBy  The rules ENCODED BY names, or null.
     * @param out        The stream onto which the encoding is written.
     * @return           false if the rules have no coder, so that nothing was written.
     */
    static boolean encodeContained(BerCoder coder, AbstractData value, TypeInfo type,
                                   EncodedBy encodedBy, OutputStream out)
        throws EncoderException, MetadataException
    {
        GenericCoder useCoder = coder.getCoder(encodedBy != null ? encodedBy : (EncodedBy)coder.getEncodingRules());
        if (useCoder == null)
            return false;
        if (coder.tracingEnabled()) {
            coder.configureChildTracer(useCoder, false);
            coder.traceBeginContaining(null);
        }
        useCoder.encode(value, out, type != null ? type : value.getTypeInfo());
        if (coder.tracingEnabled())
            coder.traceEndContaining(useCoder, false);
        return true;
    }

    /**
     * Decodes a contained value with a coder of the rules ENCODED BY names, or else of
     * the rules of this coder.
     *
     * @param coder      The BER coder object.
     * @param in         The stream from which the encoding is read.
     * @param type       The contained type.
     * @param encodedBy  The rules ENCODED BY names, or null.
     * @return           The value, null if the rules have no coder.
     */
    static AbstractData decodeContained(BerCoder coder, InputStream in, TypeInfo type, EncodedBy encodedBy)
        throws DecoderException
    {
        GenericCoder useCoder = coder.getCoder(encodedBy != null ? encodedBy : (EncodedBy)coder.getEncodingRules());
        if (useCoder == null)
            return null;
        if (coder.tracingEnabled()) {
            coder.configureChildTracer(useCoder, false);
            coder.traceBeginContaining(null);
        }
        AbstractData value = useCoder.decode(in, type);
        if (coder.tracingEnabled())
            coder.traceEndContaining(useCoder, false);
        return value;
    }
}
