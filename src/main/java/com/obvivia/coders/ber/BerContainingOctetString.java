package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.asn1.PDUContainer;
import com.obvivia.asn1.StorageManager;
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
 * this coder; the octets are coded as those of any OCTET STRING. The octets of a
 * HugeContainingOctetString are held in the coder's storage.
 */
class BerContainingOctetString extends BerOctetString
{
    static BerContainingOctetString c_primitive = new BerContainingOctetString();

    protected BerContainingOctetString() {}

    public long encode(BerCoder coder, AbstractData data, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        if (data instanceof HugeContainingOctetString)
            return encodeHuge(coder, (HugeContainingOctetString)data, info, os);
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
        PDUContainer target = (PDUContainer)data;
        try {
            super.decode(coder, data, info, is);
            ContainingOctetStringInfo cinfo = (ContainingOctetStringInfo)info;
            // Without a contained type, or without option 32, the octets are kept.
            if (cinfo.getContainedType() != null && coder.getOption(32)) {
                // The constraints of the OCTET STRING apply to the octets, before they go.
                if (coder.constraintsEnabled())
                    coder.decValidate(data, info);
                // The octets in memory, or in storage (HugeContainingOctetString).
                ByteStorage storage = (data instanceof HugeOctetString) ? ((HugeOctetString)data).byteStorageValue() : null;
                InputStream in = (storage != null) ? storage.getReader()
                    : new ByteArrayInputStream(((ContainingOctetString)data).byteArrayValue());
                AbstractData value;
                try {
                    value = decodeContained(coder, in, cinfo.getContainedType(), cinfo.getEncodedBy());
                }
                finally {
                    in.close();
                }
                // Clears the octets as well; their storage is released.
                if (value != null) {
                    target.setDecodedValue(value);
                    if (storage != null)
                        storage.deallocate();
                }
            }
            return data;
        }
        catch (Exception e) {
            throw DecoderException.wrapException(e);
        }
    }

    /**
     * Encodes a value held in storage: a contained value is encoded into a storage of the
     * coder, which is written as the octets and deallocated once they are copied.
     */
    private long encodeHuge(BerCoder coder, HugeContainingOctetString source, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        AbstractData value = source.getDecodedValue();
        // Octets already held are encoded as they are.
        if (source.byteStorageValue() != null || value == null || !coder.getOption(32))
            return super.encode(coder, source, info, os);
        ContainingOctetStringInfo cinfo = (ContainingOctetStringInfo)info;
        ByteStorage storage = (ByteStorage)coder.allocate(StorageManager.STORAGE_BYTES);
        try {
            OutputStream out = storage.getWriter(false);
            boolean encoded;
            try {
                encoded = encodeContained(coder, value, cinfo.getContainedType(), cinfo.getEncodedBy(), out);
            }
            finally {
                out.close();
            }
            if (!encoded)
                return super.encode(coder, source, info, os);
            source.setValue(storage);
            try {
                if (coder.constraintsEnabled())
                    coder.encValidate(source, info);
            }
            finally {
                source.setValue(null);
            }
            ByteStorage octets = storage;
            storage = null;
            return coder.writeStorage(octets, 0, octets.getSize(), os, true);
        }
        catch (Exception e) {
            throw EncoderException.wrapException(e);
        }
        finally {
            if (storage != null)
                storage.deallocate();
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
