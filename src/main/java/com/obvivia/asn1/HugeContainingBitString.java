package com.obvivia.asn1;

import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 *   This class represents an ASN.1 BIT STRING type that may hold a
 *   decoded value in place of its contents.
 */
public class HugeContainingBitString extends HugeBitString
    implements Sizeable, PDUContainer
{
    /**
     * Holds the decoded form; the setter clears the encoded storage, so normally only one of
     * mValue and this is set.
     */
    protected AbstractData mDecodedValue = null;


    /**
     * Universal tag 3 (0x03) is the ASN.1 BIT STRING tag; encoding options are 0.
     */
    private static final ContainingBitStringInfo c_typeinfo = 
        new ContainingBitStringInfo(
            new Tags(new short[]{
             0x03,
            }),
            new QName(
                "com.obvivia.asn1",
                "HugeContainingBitString"),
            new QName(
                "builtin",
                "BIT STRING"),
            0,
            null,
            null,
            null,
            null,
            null
        );


    /**
     * Creates a new instance of ContainingBitString.
     */
    public HugeContainingBitString()
    {
    }

    /**
     * Creates a new instance of HugeContainingBitString with the
     * specified value.
     *
     * @param value is a <code>ByteStorage</code> representing the contents
     *        of the HugeContainingBitString
     */
    public HugeContainingBitString(ByteStorage value)
    {
        super(value);
        // Every byte is counted as 8 significant bits, so a 5-byte storage gives 40. value must
        // not be null, since its size is read here.
        this.mSignificantBits = ((int)value.getSize()) * 8;
    }

    /**
     * Creates a new instance of HugeContainingBitString
     *
     * @param value is a <code>ByteStorage</code> representing the contents
     *              of the HugeContainingBitString.
     * @param lastBits is an <code>int</code> representing the number of
     *                 significant bits in the storage containing the 
     *                 bit-string.
     */
    public HugeContainingBitString(ByteStorage value, int lastBits)
    {
        super(value);
        // lastBits is stored as given, without checking it against the storage size.
        this.mSignificantBits = lastBits;
    }

    /**
     * Creates a new instance of HugeContainingBitString with
     * newValue set as the decoded value
     *
     * @param newValue is an instance of <code>AbstractData</code> which
     *                 will represent the decoded contents of the PDUContainer.
     */
    public HugeContainingBitString(AbstractData newValue)
    {
        // Goes through the setter, so the encoded storage stays null and the bit count stays 0.
        setDecodedValue(newValue);
    }

    /**
     * Return the decoded value of this Container.
     *
     * @return The decoded value of this Container.
     */
    public final AbstractData getDecodedValue()
    {
        return this.mDecodedValue;
    }

    /**
     * Set the decoded value of this container. The encoded contents
     * are dropped.
     *
     * @param newValue is the newValue to set as the decoded container.
     */
    public final void setDecodedValue(AbstractData newValue)
    {
        // The old storage is dropped without being deallocated, and the bit count is reset, since
        // it only describes encoded contents.
        this.mValue = null;
        this.mSignificantBits = 0;
        this.mDecodedValue = newValue;
    }

    /**
     * The cast throws ClassCastException when other is not a HugeContainingBitString.
     */
    public final boolean abstractEqualTo(AbstractData other)
    {
        return equalTo((HugeContainingBitString)other);
    }

    /**
     * Compares this HugeContainer to another to determine if they
     * are equal.
     *
     * @param other The HugeContainer to be compared to
     *
     * @return true if both HugeContainers contain equivalent
     *         ByteStorage objects, or if both HugeContainers
     *         contain equivalent decoded data objects, false
     *         otherwise.
     */
    public final boolean equalTo(HugeContainingBitString other)
    {
        if (this == other)
            return true;
        if (other == null)
            return false;

        // Containers are only equal when both hold the same kind of data
        if (mValue != null && other.mValue != null)
        {
            return super.equalTo(other);
        }
        if ((mValue == null) && (other.mValue == null))
        {
            // The HugeContainer is just a way of holding decoded data
            if ((mDecodedValue != null) && (other.mDecodedValue != null))
            {
                // Only this branch compares decoded values; here the significant-bit count is not
                // consulted.
                return mDecodedValue.abstractEqualTo(other.mDecodedValue);
            }
            // Two containers that hold neither storage nor a decoded value are reported as
            // unequal.
            return false;
        }
        // One of the HugeContainers contain a ByteStorage object, and
        // one doesn't (the objects (this and other) don't contain the
        // same type of data)
        return false;
    }

    /** 
     * Creates and returns a copy of this object, including a clone of
     * the decoded value.
     *
     * @return     a clone of this instance.
     * @see java.lang.Cloneable
     */
    public Object clone()
    {
        HugeContainingBitString result = (HugeContainingBitString)super.clone();
        // The bit count is copied explicitly, and the decoded value is cloned, so the copy shares
        // no decoded object with this one.
        result.mSignificantBits = this.mSignificantBits;

        if (this.mDecodedValue != null)
            result.mDecodedValue = (AbstractData)this.mDecodedValue.clone();

        return result;
    }

    /**
     *  <p>Visitor design pattern on entity types.</p>
     */
    public final Object selectPrimitive(AbstractDataVisitor visitor)
    {
        return visitor.getPrimitive(this);
    }
    
    /**
     * Returns the type information of this instance.
     */
    public TypeInfo getTypeInfo()
    {
        return c_typeinfo;
    }

    /**
     * Returns the type information of this class.
     */
    public static TypeInfo getStaticTypeInfo()
    {
        return c_typeinfo;
    }



}
