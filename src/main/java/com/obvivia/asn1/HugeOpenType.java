package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents an ASN.1 open type (e.g. TYPE-IDENTIFIER.&Type)
 * whose encoded value is held in a ByteStorage, so it may be
 * arbitrarily large.
 */
public class HugeOpenType extends AbstractOpenType
{
    /**
     *  <p> This holds the encoded value of the open type.</p>
     */
    protected ByteStorage mEncodedValue = null;

    
    
    /**
     * Open types carry no universal tags, so the tags are null and the encoding options 0.
     */
    private final static TypeInfo c_typeinfo = new TypeInfo(
            null, // universal tags not with open type
            new QName("com.obvivia.asn1", "HugeOpenType"),
            new QName("builtin", "TYPE-IDENTIFIER.&Type"),
            0, // no encoding options
            null
        );
    
    /**
     * Creates a new instance of HugeOpenType */
    public HugeOpenType() 
    {
    }
    
    /**
     * Creates a new instance of HugeOpenType with an encodedValue,
     * Retrieves instance encodedValue with getEncodedValue.
     *
     * @param encodedValue the open type's data as ByteStorage.
     *
     */
    public HugeOpenType(ByteStorage encodedValue) 
    {
        super();
        // Only the encoded form is set; the decoded value is whatever the no-argument super
        // constructor leaves.
        mEncodedValue = encodedValue;
    }
    
    /**
     * Creates a new instance of HugeOpenType with newValue set as
     * its decoded value
     *
     * @param decodedValue the decoded value as AbstractData.
     *
     */
    public HugeOpenType(AbstractData decodedValue) 
    {
        super(decodedValue);
    }

    /**
     * Creates a new instance of HugeOpenType with newValue set as
     * its encoded value. The value parameter will be encoded with
     * the specified encoder.
     *
     * @param value  the decoded open type value as AbstractData.
     * @param encoder Encoder object to perform the encode operation on value.
     *
     * @exception EncodeNotSupportedException - an encode operation is not supported.
     * @exception  EncodeFailedException - the encoding did not complete successfully.
     *
     * @see Coder
     */
    public HugeOpenType(AbstractData value, Coder encoder)
        throws EncodeNotSupportedException, EncodeFailedException
    {
        super();
        // Starts from empty storage that the writer grows while the encoder writes.
        ByteStorage bs = (ByteStorage)encoder.getStorageManager().allocate(0);
        // Stays false if encode throws, so the finally deallocates the storage instead of leaking
        // it.
        boolean ok = false;
        OutputStream os = null;
        try
        {
            os = bs.getWriter(false);
            encoder.encode(value, os);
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
                    // A failed close frees the storage and throws StorageException, which replaces
                    // any exception from encode.
                    bs.deallocate();
                    throw new StorageException(e.toString());
                }
            }
            if (!ok) bs.deallocate();
        }
        // Reached only after both the encode and the close succeed.
        setEncodedValue(bs);
    }

    /**
     * Returns the encoded value of this open type.
     */
    public final ByteStorage getEncodedValue() 
    {
        return mEncodedValue;
    }

    public final InputStream getEncodedValueAsStream()
    {
        // Each call opens a new reader, which the caller must close. Returns null when there is no
        // encoded value.
        return mEncodedValue != null ? mEncodedValue.getReader() : null; 
    }

    /**
     * Sets the encoded value of this open type.
     */
    public final void setEncodedValue(ByteStorage newValue) 
    {
        // The old storage is not deallocated and the decoded value is left untouched, so the two
        // forms can stop matching.
        mEncodedValue = newValue;
    }
    
    public final boolean abstractEqualTo(AbstractData other) 
    {
        return equalTo((HugeOpenType)other);
    }
    
    /**
     * Compares the decoded values if both are present, otherwise the
     * encoded values.
     */
    public final boolean equalTo(HugeOpenType other) 
    {
        if (this == other) 
        {
            return true;
        }
        if (other == null) 
        {
            return false;
        }
        // When both sides have a decoded value, only those are compared; the encoded bytes are
        // then never looked at.
        if (mDecodedValue != null && other.mDecodedValue != null) 
        {
            // await ClassCastExceptions instead of checking twice
            try 
            {
                // Decoded values of different types throw ClassCastException from the cast inside
                // abstractEqualTo; that is read as "not equal".
                return mDecodedValue.abstractEqualTo(other.mDecodedValue);
            }
            catch (ClassCastException e) 
            {
                return false;
            }
        }
        if (mEncodedValue != null && other.mEncodedValue != null) 
        {
            ByteStorage a1 = other.mEncodedValue;
            ByteStorage a2 = mEncodedValue;
            if (a2 == a1) 
            {
                return true;
            }
            if ((a2 == null) || (a1 == null)) 
            {
                return false;
            }
            // The size is kept as a long here, so storages larger than Integer.MAX_VALUE are
            // compared in full.
            long size = a2.getSize();
            if (size != a1.getSize()) 
            {
                return false;
            }
            InputStream reader1 = null;
            InputStream reader2 = null;
            try 
            {
                // Both streams are opened inside the try, so the finally closes whichever was
                // obtained.
                reader1 = a2.getReader();
                reader2 = a1.getReader();
                for (long i=0; i<size; i++) 
                {
                    if (reader1.read() != reader2.read()) 
                    {
                        return false;
                    }
                }
                return true;
            }
            catch (IOException ex)
            {
                // A read failure is reported as "not equal".
                return false;
            }
            finally 
            {
                try 
                {
                   if (reader1 != null)
                       reader1.close();
                }
                catch (IOException ex) 
                {
                }
                try 
                {
                   if (reader2 != null)
                       reader2.close();
                }
                catch (IOException ex) 
                {
                }
            }
        }
        // Reached when the sides share no form, for example decoded only against encoded only, or
        // both empty; these count as unequal.
        return false;
    }

        
    /** 
     * Creates and returns a copy of this object, including copies of
     * the encoded and decoded values.
     *
     * @return     a clone of this instance.
     * @see java.lang.Cloneable
     */
        
    public Object clone() 
    {
        HugeOpenType result = (HugeOpenType)super.clone();
        if (mEncodedValue != null) 
        {
            // The storage is copied so that delete() on the clone does not free the original's
            // bytes.
            result.mEncodedValue = (ByteStorage)mEncodedValue.copy();
        }
        else
        {
            // Set explicitly, so the clone never keeps a reference copied by super.clone().
            result.mEncodedValue = null;
        }
        if (mDecodedValue != null) 
        {
            // The decoded value is cloned, so the copy and the original do not share it.
            result.mDecodedValue = (AbstractData)mDecodedValue.clone();
        }
        else
        {
            result.mDecodedValue = null;
        }
        return result;
    }

    /**
     *  <p>Visitor design pattern on entity types.</p>
     */
    public Object selectPrimitive(AbstractDataVisitor visitor) 
    {
        return visitor.getPrimitive(this);
    }

    /**
     * See class TypeInfo.
     */
    public TypeInfo getTypeInfo() 
    {
        return c_typeinfo;
    }
    
    /**
     * See class TypeInfo.
     */
    public static TypeInfo getStaticTypeInfo() 
    {
        return c_typeinfo;
    }

    /**
     * Used for internal processing only.
     */
    final public TypeInfo getBuiltinTypeInfo()
    {
        return c_typeinfo;
    }
    

    /**
     * Deletes contents of the ByteStorage that this type contains.
     */
    public void delete()
    {
        // The superclass part is released first, then the encoded storage. The field is cleared,
        // so a second call skips deallocation.
        super.delete();
        if (mEncodedValue != null)
        {
            mEncodedValue.deallocate();
            mEncodedValue = null;
        }
    }

    /**
     * Returns the encoded value of this open type.
     */
     public Object getEncodedBLOB()
     {
        // Returns the held storage itself, not a copy.
        return mEncodedValue;
     }

}
