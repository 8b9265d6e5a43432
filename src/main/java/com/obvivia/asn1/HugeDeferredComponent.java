package com.obvivia.asn1;

import com.obvivia.metadata.DeferredComponentInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Open type component whose value is decoded or encoded on request
 * with a given coder.
 */
 public class HugeDeferredComponent extends HugeOpenType
{
    /**
     * Open types carry no universal tags, so the tags are null and the encoding options 0.
     */
    private static final TypeInfo c_typeinfo = new DeferredComponentInfo(
            null, // universal tags not with open type
            new QName("com.obvivia.asn1", "HugeDeferredComponent"),
            new QName("builtin", "TYPE-IDENTIFIER.&Type"),
            0, // no encoding options
            null,
            null
        );

    public HugeDeferredComponent()
    {
    }

    /**
     * Exactly one of the two forms is set; the other is null until decode() or encode() fills it.
     */
    public HugeDeferredComponent(ByteStorage encodedValue)
    {
        super();
        mEncodedValue = encodedValue;
        mDecodedValue = null;
    }

    public HugeDeferredComponent(AbstractData decodedValue)
    {
        super();
        mEncodedValue = null;
        mDecodedValue = decodedValue;
    }

    /**
     * Decodes the encoded value with the given coder and stores the
     * result as the decoded value.
     */
    public final void decode(Coder decoder, AbstractData templateInstance)
        throws DecodeNotSupportedException, DecodeFailedException
    {
        // Requires an encoded value. The stream is obtained before the try, so the finally only
        // closes a stream that exists.
        InputStream in = mEncodedValue.getReader();
        try
        {
            setDecodedValue(decoder.decode(in, templateInstance));
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    /**
     * Encodes the decoded value with the given coder and stores the
     * result as the encoded value.
     */
    public final void encode(Coder encoder)
        throws EncodeNotSupportedException, EncodeFailedException
    {
        // Starts from empty storage that the writer grows as the encoder writes.
        ByteStorage bs = (ByteStorage)encoder.getStorageManager().allocate(0);
        // Stays false if encode throws, so the finally deallocates the storage instead of leaking
        // it.
        boolean ok = false;
        OutputStream os = null;
        try
        {
            os = bs.getWriter(false);
            encoder.encode(mDecodedValue, os);
            ok = true;
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch(Exception e)
                {
                    // A failed close frees the storage and throws, replacing any exception from
                    // encode.
                    bs.deallocate();
                    throw new StorageException(e.toString());
                }
            }
            if (!ok) bs.deallocate();
        }
        // Reached only after a successful encode and close.
        setEncodedValue(bs);
    }

    public final Object selectPrimitive(AbstractDataVisitor visitor)
    {
        return visitor.getPrimitive(this);
    }

    public TypeInfo getTypeInfo()
    {
        return c_typeinfo;
    }

    public static TypeInfo getStaticTypeInfo()
    {
        return c_typeinfo;
    }
 }
