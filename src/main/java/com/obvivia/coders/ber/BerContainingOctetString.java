package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
                    useCoder.encode(value, out, type);
                    if (coder.tracingEnabled())
                        coder.traceEndContaining(useCoder, false);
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
            TypeInfo type = cinfo.getContainedType();
            // Without a contained type, or without option 32, the octets are kept.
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
                // The constraints of the OCTET STRING apply to the octets, before they go.
                if (coder.constraintsEnabled())
                    coder.decValidate(target, info);
                AbstractData value = useCoder.decode(new ByteArrayInputStream(target.byteArrayValue()), type);
                if (coder.tracingEnabled())
                    coder.traceEndContaining(useCoder, false);
                // Clears the octets as well.
                target.setDecodedValue(value);
            }
            return target;
        }
        catch (Exception e) {
            throw DecoderException.wrapException(e);
        }
    }
}
