/*
 * Encodes and decodes ASN.1 open types, whose value is an already encoded element held as a byte
 * array (OpenType) or in allocated storage (HugeOpenType), or a decoded value. Encoding writes
 * whichever stored encoding is present, or encodes the decoded value through the coder when option
 * 8 allows it. Decoding either resolves the actual type and decodes into it, clearing any stored
 * encoding, or copies the whole element, tag and length included, into the object as raw bytes.
 * getDataTag reports the outer tag of whatever the object holds, because the open type itself is
 * tagless.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeOpenType;
import com.obvivia.asn1.OpenType;
import com.obvivia.asn1.StorageManager;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  This is the ASN.1 OpenType type, also for encodings held in storage (HugeOpenType).
 */
class BerOpenType extends BerPrimitive
{
//----------------------------------------------------------------------
// STATIC VARIABLES
//----------------------------------------------------------------------
    static BerOpenType c_primitive = new BerOpenType();

//----------------------------------------------------------------------
// PUBLIC INSTANCE METHODS
//----------------------------------------------------------------------
    public long encode (BerCoder coder, AbstractData jData,
                        TypeInfo type, OutputStream ostrm)
        throws EncoderException, IOException
    {
        long length = 0;
        AbstractOpenType obj = (AbstractOpenType)jData;

        ByteStorage storage = (obj instanceof HugeOpenType) ? ((HugeOpenType)obj).getEncodedValue() : null;
        byte[] encodedValue = (obj instanceof OpenType) ? ((OpenType)obj).getEncodedValue() : null;
        AbstractData decodedValue = obj.getDecodedValue ();

        // A decoded value is encoded only when neither form of stored encoding exists, so a stored
        // encoding takes precedence over it.
        if (encodedValue == null && storage == null && decodedValue != null)
        {
            // option 8: automatic encoding/decoding of open types
            if (coder.getOption(8) == false && !ignoreAutoEncDecOption())
            {
                // With option 8 off and no override from ignoreAutoEncDecOption, a value that has
                // only a decoded form cannot be written. It is reported as a zero-length open
                // type.
                throw new EncoderException (ExceptionDescriptor._zero_length_OpenType, null);
            }
            else
            {
                //
                // We know the decodedValue, but there is no encodedValue -
                // encode from this value.
                //
                TypeInfo itype;
                try
                {
                    itype = decodedValue.getTypeInfo();
                }
                catch (Exception e)
                {
                    // Any failure in getting the type info becomes an EncoderException.
                    throw EncoderException.wrapException(e);
                }

                // The decoded value is encoded as a full element with its own tag and length, and
                // its byte count is added to the result.
                length += coder.encodeValue(decodedValue, itype, ostrm,
                                            null, -1);
            }
        }
        else if (storage != null)
        {
            // use the encoded value held in storage
            //
            if (storage.getSize() == 0)
            {
                throw new EncoderException (ExceptionDescriptor._zero_length_OpenType, null);
            }
            // Empty storage is rejected just above, so writeStorage here always copies at least
            // one byte.
            length += coder.writeStorage (storage, storage.getSize(), ostrm);
        }
        else
        {
            // use the raw encoded value
            //
            int e_len = (encodedValue == null) ? 0 : encodedValue.length;
            // A null or empty byte array ends here with a zero-length error. So does an object
            // that has no encoding and no decoded value.
            if (e_len == 0)
            {
                throw new EncoderException (ExceptionDescriptor._zero_length_OpenType, null);
            }
            length += coder.writeBytes (encodedValue, e_len, ostrm);
        }
        return length;
    }

//----------------------------------------------------------------------
    public AbstractData decode (BerCoder coder, AbstractData jData,
                                TypeInfo type, DecoderInputStream istrm)
        throws DecoderException, IOException
    {
        AbstractOpenType obj = (AbstractOpenType)jData;

        // option 8: automatic encoding/decoding of open types
        if (coder.getOption(8) &&
            (type instanceof OpenTypeInfo))
        {
            try
            {
                // The resolver picks the actual type for this object from the open type's
                // metadata. A null result falls through to the raw capture below.
                TypeInfo itype =
                    coder.getResolver().resolve(obj, (OpenTypeInfo)type);
                if (itype != null)
                {
                    Tags tags;
                    boolean tagDecoded = coder.isTagDecoded();
                    // If the caller has already read the tag, it must equal the first tag of the
                    // resolved type, provided that type has tags.
                    if (tagDecoded &&
                        (tags = itype.getTags()) != null &&
                        tags.count () > 0 &&
                        coder.getTag() != tags.getTag(0))
                    {
                        // This exception, like any other thrown in this block, is rewrapped by
                        // DecoderException.wrapException below.
                        throw new DecoderException (ExceptionDescriptor._tag_mismatch,
                                                    null, BerCoder.formatTag (coder.getTag()));
                    }
                    // A fresh instance of the resolved type is decoded, and decodeValue is told
                    // whether the tag and length were already read.
                    obj.setDecodedValue (coder.decodeValue (itype.createInstance
                                                            (coder.getProject()),
                                                            itype, istrm, null, -1, tagDecoded));
                    // Note that the encodedValue needs to be cleared,
                    // to make sure the encode uses decodedValue instead:
                    if (obj instanceof HugeOpenType)
                        ((HugeOpenType)obj).setEncodedValue (null);
                    else
                        ((OpenType)obj).setEncodedValue (null);
                    return obj;
                }
            }
            catch (Exception e)
            {
                throw DecoderException.wrapException (e);
            }
        }

        ByteArrayOutputStream baos = null;
        ByteStorage storage = null;
        OutputStream capture;
        if (obj instanceof HugeOpenType)
        {
            // The encoding is copied into storage as it is read.
            storage = (ByteStorage) coder.allocate (obj, StorageManager.STORAGE_BYTES);
            // The wrapping stream copies each byte it reads into this writer, so the storage fills
            // as skipContents consumes the element.
            capture = storage.getWriter (false);
            istrm = new HugeOpenTypeDecoderStream (istrm, capture);
        }
        else
        {
            baos = new ByteArrayOutputStream();
            capture = baos;
            // For the in-memory form, the input stream itself copies the bytes it reads into baos.
            istrm.setCaptureBuffer (baos);
        }

        boolean captured = false;
        try
        {
            // A tag and length consumed before capture began are written back into the capture
            // first, so the stored encoding is a complete element.
            if (coder.isTagDecoded())
                coder.reencodeTagAndLength (capture);
            else
            {
                coder.decodeTag (istrm);
                coder.decodeLength (istrm);
            }

            // Tag 0 is not accepted as the start of an element here and is rejected.
            if (coder.getTag() == (short)0)
                throw new DecoderException (ExceptionDescriptor._expect_tag, null);

            // Skipping the contents is what reads them through the capturing stream.
            coder.skipContents (istrm);
            captured = true;
        }
        finally
        {
            // On any failure the partly written storage is closed, ignoring close errors, and then
            // released. The exception then propagates to the caller.
            if (!captured && storage != null)
            {
                try
                {
                    capture.close();
                }
                catch (IOException e)
                {
                }
                storage.deallocate();
            }
        }

        if (storage != null)
        {
            // The writer is closed before the storage is attached to the object.
            capture.close();
            ((HugeOpenType)obj).setEncodedValue (storage);
            return obj;
        }

        byte[] bytes = baos.toByteArray();
        // The capture buffer is detached, so later reads are no longer copied.
        istrm.setCaptureBuffer (null);

        ((OpenType)obj).setEncodedValue (bytes);
        return obj;
    }

//----------------------------------------------------------------------
    public boolean ignoreAutoEncDecOption ()
    {
        // Returning false leaves option 8 in control of whether encode may encode a decoded value.
        return false;
    }

    public boolean isConstructed (AbstractData o)
    {
        return true;
    }

    boolean isTagless()
    {
        return true;
    }

    public short getDataTag(BerCoder coder, AbstractData data, TypeInfo info)
        throws MetadataException
    {
        Tags tags = info.getTags();
        // With no tags in the metadata, the tag comes from the content. It is taken from the
        // decoded value's own type when no encoding is stored, and otherwise by decoding the first
        // tag of the stored bytes.
        if (tags == null || tags.count() == 0)
        {
            AbstractOpenType obj = (AbstractOpenType)data;
            ByteStorage storage = (obj instanceof HugeOpenType) ? ((HugeOpenType)obj).getEncodedValue() : null;
            byte[] encodedValue = (obj instanceof OpenType) ? ((OpenType)obj).getEncodedValue() : null;
            AbstractData decodedValue = obj.getDecodedValue ();

            if (encodedValue == null && storage == null && decodedValue != null)
            {
                return coder.getDataTag(decodedValue, decodedValue.getTypeInfo());
            }

            long e_len = (storage != null) ? storage.getSize()
                : (encodedValue == null) ? 0 : encodedValue.length;
            if (e_len == 0)
            {
                // A result of 0 signals that there is no tag when the object holds no encoding at
                // all.
                return 0;
            }

            InputStream encoding = null;
            try
            {
                encoding = (storage != null) ? storage.getReader()
                    : new ByteArrayInputStream(encodedValue);
                // decodeTag leaves the tag in the coder, where it is read back below. A failure to
                // read it returns 0 instead.
                coder.decodeTag(new DecoderInputStream(encoding));
            }
            catch (Exception e)
            {
                return 0;
            }
            finally
            {
                try
                {
                    if (encoding != null)
                        encoding.close();
                }
                catch (IOException e)
                {
                }
            }
            return coder.getTag();
        }
        else
            return tags.getTag(0);
    }

    /**
     *  Returns the shared instance of this class.
     */
    static BerPrimitive createInstance ()
    {
        return c_primitive;
    }
}
