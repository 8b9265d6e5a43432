package com.obvivia.asn1;

import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 *   This class represents an ASN.1 OCTET STRING type that may hold a
 *   decoded object in place of its contents - a <i>decoded value</i>.
 */
public class HugeContainingOctetString extends HugeOctetString
    implements Sizeable, PDUContainer
{
    /**
     * Holds the decoded form; setDecodedValue clears the encoded storage, so normally only one of
     * mValue and this is set.
     */
    protected AbstractData mDecodedValue = null;

    

    /**
     * Universal tag 4 is the ASN.1 OCTET STRING tag; encoding options are 0.
     */
    private static final ContainingOctetStringInfo c_typeinfo = 
        new ContainingOctetStringInfo(
            new Tags(new short[]{
             0x04,
            }),
            new QName(
                "com.obvivia.asn1",
                "HugeContainingOctetString"),
            new QName(
                "builtin",
                "OCTET STRING"),
            0,
            null,
            null,
            null,
            null
        );


    /**
     * Creates a new instance of ContainingOctetString
     */
    public HugeContainingOctetString()
    {
    }

    /**
     * Creates a new instance of ContainingOctetString with the specified value.
     *
     * @param value is a <code>ByteStorage</code> representing the contents
     *        of the HugeContainingOctetString
     */
    public HugeContainingOctetString(ByteStorage value)
    {
        super(value);
    }

    /**
     * Creates a new instance of HugeContainingOctetString with
     * newValue set as the decoded value
     *
     * @param newValue is an instance of <code>AbstractData</code> which
     *                 will represent the decoded contents of the PDUContainer.
     */
    public HugeContainingOctetString(AbstractData newValue)
    {
        // Goes through the setter, so the encoded storage stays null.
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
        // The old storage is dropped without being deallocated. Unlike the bit string form, there
        // is no bit count to reset.
        this.mValue = null;

        this.mDecodedValue = newValue;
    }

    /**
     * The cast throws ClassCastException when other is not a HugeContainingOctetString.
     */
    public final boolean abstractEqualTo(AbstractData other)
    {
        return equalTo((HugeContainingOctetString)other);
    }

    /**
     * Compares this HugeContainer to another to determine if they
     * are equal.
     *
     * @param other The HugeContainingOctetString to be compared to
     *
     * @return true if both containers contain equivalent
     *         ByteStorage objects, or if both containers
     *         contain equivalent decoded data objects, false
     *         otherwise.
     */
    public final boolean equalTo(HugeContainingOctetString other)
    {
        if (this == other)
            return true;
        if (other == null)
            return false;

        // Containers are only equal when both hold the same kind of data
        if (mValue != null && other.mValue != null)
        {
            // Both hold storage, so the byte-by-byte comparison of HugeOctetString decides.
            return super.equalTo(other);
        }
        if ((mValue == null) && (other.mValue == null))
        {
            // The HugeContainer is just a way of holding decoded data
            if ((mDecodedValue != null) && (other.mDecodedValue != null))
            {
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
        HugeContainingOctetString result = (HugeContainingOctetString)super.clone();
        
        // The decoded value is cloned so that the copy and the original do not share it.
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
