package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.asn1.HugeOpenType;
import com.obvivia.asn1.StorageManager;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.DeferredComponentInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BER encoder/decoder of deferred components of a SET OF/SEQUENCE OF/SET/SEQUENCE type,
 * also for encodings held in storage (HugeDeferredComponent).
 * See the BER implementation of open type for the details of implementation.
 */
class BerDeferredComponent extends BerOpenType
{
    /**
     * Instances are not created outside this class and its subclasses; the shared instance is
     * c_primitive.
     */
    protected BerDeferredComponent() {}

    /**
     * Encodes the value of the specified deferred component.
     * @param tc TypeInfo of the deferred component.
     */
    public long encode(BerCoder coder, AbstractData value, TypeInfo tc, OutputStream os) throws EncoderException, IOException {
        long bytesWritten = 0;
        AbstractOpenType openType = (AbstractOpenType)value;
        DeferredComponentInfo typeNewComponent = (DeferredComponentInfo)tc;
        // Without an implicit tag the component is encoded exactly like an open type.
        if(!typeNewComponent.hasImplicitTag()) {
            return super.encode(coder, value, tc, os);
        }
        // The saved encoding, in memory or in storage (HugeDeferredComponent).
        byte[] enc = (value instanceof DeferredComponent) ? ((DeferredComponent)value).getEncodedValue() : null;
        ByteStorage storage = (value instanceof HugeOpenType) ? ((HugeOpenType)value).getEncodedValue() : null;
        AbstractData data = openType.getDecodedValue();
        // A decoded value with no saved encoding is encoded through the coder for its own value,
        // using the component's underlying type.
        if(enc == null && storage == null && data != null) {
            BerPrimitive pdu = (BerPrimitive)coder.primitive(data);
            TypeInfo underlyingType;
            try {
                underlyingType = typeNewComponent.getComponentType();
            } catch (Exception e) {
                throw EncoderException.wrapException(e);
            }
            bytesWritten += pdu.encode(coder, data, underlyingType, os);
        } else  {
            // A saved encoding that is null or empty is rejected as a zero-length open type.
            long len = (storage != null) ? storage.getSize() : (enc != null) ? enc.length : 0;
            if (len == 0)
                throw new EncoderException(ExceptionDescriptor._zero_length_OpenType, null);
            InputStream is = openType.getEncodedValueAsStream();
            // A negative tag count marks a constructed encoding, and only a constructed encoding
            // may carry an indefinite length.
            int tl, llen;
            try {
                tl = decodeTag(is);
                llen = decodeLength(is, tl < 0);
            }
            finally {
                is.close();
            }
            boolean constructed = tl < 0;

            if (tl < 0)
                tl = -tl;

            // Only the contents octets are written. For example, 30 03 02 01 05 gives tl=1 and
            // ll=1, so 3 octets are written starting at offset 2.
            int ll = llen < 0 ? -llen : llen;
            int headerLen = tl + ll;
            len -= headerLen;
            // An indefinite-length encoding also ends with two end-of-contents octets, which are
            // dropped.
            if(llen < 0) { //indefinite
                len -= 2;
            }
            // Written forwards, a primitive encoding has its length written by the primitive.
            if (!coder.usingDefiniteLength() && !constructed)
                bytesWritten += coder.encodeLength(len, os);
            bytesWritten += (storage != null) ? coder.writeStorage(storage, headerLen, len, os, false)
                : coder.writeBytes(enc, headerLen, (int)len, os);
        }
        return bytesWritten;
    }

    /**
     * Decodes the specified input stream into a deferred component.
     * @param tc TypeInfo of the deferred component.
     */
    public AbstractData decode(BerCoder coder, AbstractData data, TypeInfo tc, DecoderInputStream is) throws DecoderException, IOException
    {
        AbstractOpenType deferredComponent = (AbstractOpenType)data;
        DeferredComponentInfo typeNewComponent = (DeferredComponentInfo)tc;
        // When option bit 0x10 is set, the component is decoded at once into a value of its
        // underlying type rather than kept as octets.
        if((coder.getOptions() & 0x10) != 0)
        {
            try {
                data =
                    coder.decodeValue(typeNewComponent.getComponentType(coder.getProject()).createInstance(coder.getProject()),
                                typeNewComponent.getComponentType(coder.getProject()), is, null, -1, true);
            } catch (Exception e) {
                throw DecoderException.wrapException(e);
            }

            deferredComponent.setDecodedValue(data);
            return deferredComponent;
        }
        if(!typeNewComponent.hasImplicitTag())
            return super.decode(coder, data, tc, is);

        // The constructed flag, length and tag of the current element are taken from the coder
        // before its contents are skipped.
        boolean typeNewComponentStruct = coder.isConstructed();
        long olen = coder.getLength();
        boolean indefiniteLength = olen < 0;

        int otag = coder.getTag();
        // A zero tag is rejected.
        if (otag == 0)
            throw new DecoderException(ExceptionDescriptor._expect_tag, null);

        TypeInfo typeInfo;
        try {
            typeInfo = typeNewComponent.getComponentType(coder.getProject());
        } catch (Exception e) {
            throw DecoderException.wrapException(e);
        }

        // The contents are kept after a header built from the underlying type's first tag, so
        // the stored value is a complete encoding of that type: in memory, or in storage
        // (HugeDeferredComponent).
        ByteStorage storage = (data instanceof HugeOpenType)
            ? (ByteStorage)coder.allocate(data, StorageManager.STORAGE_BYTES) : null;
        OutputStream os = (storage != null) ? storage.getWriter(false) : new ByteArrayOutputStream();
        encodeTag(typeInfo.getTags().getTag(0), os, typeNewComponentStruct);
        // An indefinite length is kept as the single octet 0x80. Otherwise the length is that of
        // the contents.
        if (indefiniteLength)
            os.write(0x80);
        else
            encodeLength(olen, os);
        if (storage != null) {
            // The contents are copied into the storage as they are skipped.
            try {
                coder.skipContents(new HugeOpenTypeDecoderStream(is, os));
            }
            finally {
                os.close();
            }
            ((HugeOpenType)data).setEncodedValue(storage);
            return data;
        }
        // This stream records every octet read through it, so the skipped contents can be
        // recovered afterwards.
        OpenTypeDecoderStream open_is = new OpenTypeDecoderStream(is);
        coder.skipContents(open_is);
        os.write(open_is.getSavedBytes());
        ((DeferredComponent)data).setEncodedValue(((ByteArrayOutputStream)os).toByteArray());
        return data;
    }

    /** Returns the number of tag octets read, negated for a constructed encoding. */
    int decodeTag(InputStream is) throws EncoderException, IOException
    {
        int retVal = 0;
        int b = is.read();
        retVal++;
        int tc = (b & 0xC0) << 8;
        boolean constructedEncoding = (b & 0x20) != 0;
        int tagNumber = b & 0x1F;
        // High-tag-number form: the number follows in base-128 octets, and bit 0x80 means another
        // octet follows.
        if ( tagNumber == 0x1F ) {
            tagNumber = 0;
            do {
                b = is.read();
                retVal++;
                // Tag numbers are limited to 14 bits, that is at most two following octets. For
                // example, 9F 81 00 gives tag number 128 and a count of 3.
                if ((tagNumber & ~0x7F) != 0) {
                    throw new EncoderException(ExceptionDescriptor._tag_too_long, null);
                }
                tagNumber = (tagNumber << 7) + (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        int tag = (int)(tc | tagNumber);
        return constructedEncoding ? -retVal : retVal;
    }

    /** Returns the number of length octets read, negated for an indefinite length. */
    int decodeLength(InputStream is, boolean allowInfiniteLength) throws EncoderException, IOException
    {
        int retVal = 0;
        int lb = is.read();
        retVal++;
        long len = 0;
        // 0x80 means indefinite length. Other values with the top bit set give the number of
        // length octets that follow, so 82 01 00 is 256 with a count of 3.
        if ((lb & 0x80) != 0)
        {
            if(lb == 0x80)
                len = -1;
            else {
                for (int n = lb & ~0x80; n > 0; n--) {
                    if ((len & ~0xFFFFFFFFFFFFFFL) != 0L)
                        throw new EncoderException(ExceptionDescriptor._length_too_long, null);
                    len = (len << 8) + is.read();
                    retVal++;
                }
            }
        }
        else
            len = lb;
        // An indefinite length is allowed only when the caller has seen a constructed tag.
        if (len < 0 && !allowInfiniteLength)
            throw new EncoderException(ExceptionDescriptor._indef_len_prim, null);
        return len < 0 ? -retVal : retVal;
    }

    /**
     * The class is taken from the top two bits of the tag and the number from the low 14 bits.
     * Returns 1, 2 or 3 octets written.
     */
    public long encodeTag(short tag, OutputStream os, boolean constructedEncoding) throws IOException
    {
        long bytesWritten = 0;
        byte[] data = new byte[3];
        data[0] = (byte)((tag >> 8) & 0xC0);
        if (constructedEncoding) {
            data[0] |= 0x20;
        }
        short tagNum = (short)(tag & 0x3FFF); // 14 bits
        // Numbers from 31 up take the 0x1F escape octet. For example, 200 becomes escape, 81, 48.
        if (tagNum < 0x1F) {
            os.write(data[0] | tagNum);
            bytesWritten++;
        } else {
            bytesWritten++;
            byte tb = (byte)(data[0] | 0x1F);
            if(tagNum > 0x7F) {
                data[2] = (byte)(tagNum & 0x7F);
                data[1] = (byte)((tagNum >> 7) | 0x80);
                bytesWritten++;
            } else {
                data[1] = (byte)(tagNum & 0x7F);
            }
            data[0] = tb;
            bytesWritten += 1;

            os.write(data, 0, (int)bytesWritten);
        }
        return bytesWritten;
    }

    /**
     * Short form is used only below 127. For example, 127 becomes 81 7F and 300 becomes 82 01 2C,
     * with a return value of 3.
     */
    long encodeLength(long len, OutputStream os) throws IOException
    {
        long bytesWritten = 0;
        if (len < 127L)
            os.write((int)len);
        else {
            long nLen = len;
            while (nLen != 0) {
                nLen >>= 8;
                bytesWritten++;
            }
            os.write((byte)((bytesWritten & 0xFF) | 0x80));
            writeInt(os, (byte)(bytesWritten & 0xFF), len);
        }
        return bytesWritten + 1;
    }

    /**
     * Writes the low octetLength octets of value, most significant first. At least one octet is
     * always written.
     */
    void writeInt(OutputStream os, byte octetLength, long value) throws IOException {
        do {
            octetLength--;
            os.write((int)(0xFF & (value >> (octetLength * 8))));
        } while (octetLength > 0);
    }

    /**
     * Follows the saved encoding's constructed bit when one exists, otherwise the decoded value.
     * With neither, and always without an implicit tag, it answers true.
     */
    public boolean isConstructed(BerCoder coder, AbstractData value, TypeInfo tc) throws IOException
    {
        AbstractOpenType deferredComponent = (AbstractOpenType)value;
        DeferredComponentInfo typeNewComponent = (DeferredComponentInfo)tc;
        if(!typeNewComponent.hasImplicitTag())
            return true;

        // The saved encoding, in memory or in storage (HugeDeferredComponent).
        InputStream enc = deferredComponent.getEncodedValueAsStream();
        int first = -1;
        if (enc != null) {
            try {
                first = enc.read();
            }
            finally {
                enc.close();
            }
        }
        if (first >= 0)
            return (first & 0x20) != 0;
        AbstractData data = deferredComponent.getDecodedValue();
        return data != null ? coder.primitive(data).isConstructed(data) : true;
    }

    boolean isTagless() {
        return false;
    }

    static BerDeferredComponent c_primitive = new BerDeferredComponent();

    public boolean ignoreAutoEncDecOption()
    {
        return true;
    }

    /**
     * Gets a tag of the ASN.1 data object (value) which will be encoded.
     * @param tc TypeInfo of the deferred component.
     * @param value ASN.1 data object to be encoded.
     * @return Tag of the specified structure/ SET OF/SEQUENCE OF component.
     * @throws MetadataException If incoming metadata (tc) is invalid.
     **/
    public short getDataTag(BerCoder coder, AbstractData value, TypeInfo tc) throws MetadataException
    {
        DeferredComponentInfo typeNewComponent = (DeferredComponentInfo)tc;
        // With an implicit tag, the component's own first tag is used instead of the tag of the
        // value inside.
        if(typeNewComponent.hasImplicitTag()) {
            return typeNewComponent.getTags().getTag(0);
        }
        else
            return super.getDataTag(coder, value, tc);
    }
}
