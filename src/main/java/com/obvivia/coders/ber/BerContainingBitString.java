package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.HugeBitString;
import com.obvivia.asn1.HugeContainingBitString;
import com.obvivia.asn1.PDUContainer;
import com.obvivia.asn1.StorageManager;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.BitOutput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of a BIT STRING with a CONTAINING constraint, as
 * {@link BerContainingOctetString} is of an OCTET STRING. The bit count is that of the
 * contained encoding, so that a PER encoding keeps its exact length. The bits of a
 * HugeContainingBitString are held in the coder's storage.
 */
class BerContainingBitString extends BerBitString
{
    static BerContainingBitString c_primitive = new BerContainingBitString();

    protected BerContainingBitString() {}

    public long encode(BerCoder coder, AbstractData data, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        if (data instanceof HugeContainingBitString)
            return encodeHuge(coder, (HugeContainingBitString)data, info, os);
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
        PDUContainer target = (PDUContainer)data;
        try {
            super.decode(coder, data, info, is);
            ContainingBitStringInfo cinfo = (ContainingBitStringInfo)info;
            // Without a contained type, or without option 32, the bits are kept.
            if (cinfo.getContainedType() != null && coder.getOption(32)) {
                // The constraints of the BIT STRING apply to the bits, before they go.
                if (coder.constraintsEnabled())
                    coder.decValidate(data, info);
                // The bits in memory, or in storage (HugeContainingBitString).
                ByteStorage storage = (data instanceof HugeBitString) ? ((HugeBitString)data).byteStorageValue() : null;
                InputStream reader = (storage != null) ? storage.getReader() : null;
                AbstractData value;
                try {
                    value = BerContainingOctetString.decodeContained(coder, (storage != null)
                        ? new BitInput(reader, ((HugeBitString)data).getSize())
                        : new BitInput(((ContainingBitString)data).byteArrayValue(), ((ContainingBitString)data).getSize()),
                        cinfo.getContainedType(), cinfo.getEncodedBy());
                }
                finally {
                    if (reader != null)
                        reader.close();
                }
                // Clears the bits as well; their storage is released.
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
     * Encodes a value held in storage, as BerContainingOctetString does: a contained value is
     * encoded into a storage of the coder, which is written as the bits, after the octet of the
     * unused bits (zero, X.690 8.6.2.3), and deallocated once they are copied.
     */
    private long encodeHuge(BerCoder coder, HugeContainingBitString source, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        AbstractData value = source.getDecodedValue();
        // Bits already held are encoded as they are.
        if (source.byteStorageValue() != null || value == null || !coder.getOption(32))
            return super.encode(coder, source, info, os);
        ContainingBitStringInfo cinfo = (ContainingBitStringInfo)info;
        ByteStorage storage = (ByteStorage)coder.allocate(StorageManager.STORAGE_BYTES);
        try {
            OutputStream out = storage.getWriter(false);
            BitOutput bitOut = new BitOutput(out);
            boolean encoded;
            int bits;
            try {
                encoded = BerContainingOctetString.encodeContained(coder, value, cinfo.getContainedType(),
                                                                   cinfo.getEncodedBy(), bitOut);
                bits = bitOut.bitsWritten();
                bitOut.close();
            }
            finally {
                out.close();
            }
            if (!encoded)
                return super.encode(coder, source, info, os);
            source.setValue(storage, bits);
            try {
                if (coder.constraintsEnabled())
                    coder.encValidate(source, info);
            }
            finally {
                source.setValue(null, 0);
            }
            ByteStorage octets = storage;
            storage = null;
            // Written backwards: the octet of the unused bits after the bits.
            long len = coder.writeStorage(octets, 0, octets.getSize(), os, true);
            os.write((8 - bits) & 7);
            return len + 1;
        }
        catch (Exception e) {
            throw EncoderException.wrapException(e);
        }
        finally {
            if (storage != null)
                storage.deallocate();
        }
    }
}
