package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.Coder;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.DeferredComponentInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * PER codec for a deferred component. On the wire the component is coded as a value of
 * its own type, since a PER encoding does not delimit itself. The value is kept as a
 * complete encoding of that type with the rules of the coder (so that
 * {@link DeferredComponent#decode} can decode it later), unless deferred decoding is
 * disabled (option 16), in which case it is kept decoded.
 */
final class PerDeferredComponent extends PerCoderPrimitive
{
    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }

    int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
            OutputBitStream stream) throws EncoderException
    {
        try {
            DeferredComponent component = (DeferredComponent) data;
            TypeInfo componentType = ((DeferredComponentInfo) typeInfo).getComponentType(coder.getProject());
            byte[] encoded = component.getEncodedValue();
            AbstractData value = component.getDecodedValue();

            // As for an open type, an encoded value takes precedence over a decoded one.
            if (encoded != null && encoded.length > 0) {
                value = nestedCoder(coder).decode(new ByteArrayInputStream(encoded), componentType);
            } else if (value == null) {
                throw new EncoderException(ExceptionDescriptor._zero_length_OpenType, null);
            }
            return coder.encodeType(value, componentType, null, -1, stream);
        } catch (Exception ex) {
            throw EncoderException.wrapException(ex);
        }
    }

    AbstractData decode(PerCoder coder, InputBitStream stream,
            AbstractData data, TypeInfo typeInfo) throws DecoderException
    {
        try {
            DeferredComponent component = (DeferredComponent) data;
            TypeInfo componentType = ((DeferredComponentInfo) typeInfo).getComponentType(coder.getProject());
            AbstractData value = coder.decodeType(stream, null, componentType, null, -1);

            if (coder.getOption(16)) {
                component.setDecodedValue(value);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                nestedCoder(coder).encode(value, out, componentType);
                component.setEncodedValue(out.toByteArray());
            }
        } catch (Exception ex) {
            throw DecoderException.wrapException(ex);
        }
        return (data);
    }

    /**
     * A coder of the same rules as the coder, for the encoding the component is kept in.
     */
    private GenericCoder nestedCoder(PerCoder coder)
    {
        Coder nested = (Coder) coder.getCoder((EncodedBy) coder.getEncodingRules());

        // The coding of the kept encoding is no part of the trace.
        nested.clearOption(1);
        return nested;
    }

    static PerCoderPrimitive c_primitive = new PerDeferredComponent();
}
