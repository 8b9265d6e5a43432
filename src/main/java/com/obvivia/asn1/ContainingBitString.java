package com.obvivia.asn1;

import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * This class is abstraction implementation of ContainingBitString
 * It can be either BIT STRING with decoded value as member or the array of bits.
 * The assignment to it disables access to the other.
 *
 * @see           ContainingOctetString
 */
public class ContainingBitString
    extends BitString
    implements PDUContainer
{

    protected AbstractData mDecodedValue = null;

    /**
     * Create a default BIT STRING.
     */
    public
    ContainingBitString()
    {
    }

    /**
     * Set a new BIT STRING with its octets to be interpreted as a BIT STRING
     * and assume all of the bits will be significant.
     * @param octets  Initial BIT STRING octets.
     */
    public
    ContainingBitString(byte[] octets)
    {
        super(octets);
        mSignificantBits = octets.length * 8;
    }

    /**
     * Set a new BIT STRING with explicit number of octets and significant bits.
     * @param octets            Initial BIT STRING octets.
     * @param significantBits   The number of bits out of the octets that is to
     *                          be treated as the BIT STRING.
     */
    public
    ContainingBitString(byte[] octets, int significantBits)
    {
        mValue = octets;
        mSignificantBits = significantBits;
    }

    /**
     * Set new mDecodedValue with AbstractData constructor.
     * Clears the bit array content.
     *
     * @param value       The subclass of AbstractData contained by the
     *                    BIT STRING.
     */
    public
    ContainingBitString(AbstractData value)
    {
        setDecodedValue(value);
    }


    /**
     * Get the current decoded value stored inside the ContainingBitString.
     */
    public final AbstractData
    getDecodedValue()
    {
        return mDecodedValue;
    }

    /**
     * Set new decoded value.
     * Clears the bit array content and sets mSignificantBits to 0.
     *
     * @param value           The subclass of AbstractData contained by the
     *                        BIT STRING.
     */
    public final void
    setDecodedValue(AbstractData value)
    {
        mValue = null;
        mSignificantBits = 0;
        mDecodedValue = value;
    }

    public final boolean
    abstractEqualTo(AbstractData node)
    {
        return equalTo((ContainingBitString)node);
    }

    /**
     * Compare two ContainingBitString elements if bit array is accessed
     * for both or to check with decoded element.
     * Both decoded elements are compared.
     *
     * @param value       Another ContainingBitString element to compare with.
     *
     * @return            true      If element is decoded and decoded elements
     *                              are equal false otherwise.
     *
     * @return            true      If element is not decoded and bit arrays
     *                              are equal false otherwise.
     *
     * @return            false     If one element is decoded and the other one
     *                              is not.
     *
     */
    public final boolean
    equalTo(ContainingBitString value)
    {
        if ((mValue == null) || (value.mValue == null))
        {
            if ((mValue == null) && (value.mValue == null))
            {
                if ((mDecodedValue != null) && (value.mDecodedValue != null))
                    return(mDecodedValue.abstractEqualTo(value.mDecodedValue));
            }
            return(false);
        }

        return super.equalTo(value);
    }

    /**
     * Clone the contents of the ContainingBitString and the decoded value within.
     */
    public Object clone()
    {
        ContainingBitString cbs = (ContainingBitString)super.clone();

        if (mDecodedValue != null)
        {
            cbs.mDecodedValue = (AbstractData)mDecodedValue.clone();
        }

        return(cbs);
    }

    /**
     * Chosen serialization mechanism between the AbstractData above and
     * its primitive used to store the value on output.
     */
    public final Object selectPrimitive(AbstractDataVisitor visitor)
    {
        return visitor.getPrimitive(this);
    }

    public static TypeInfo
    getStaticTypeInfo()
    {
        return c_typeinfo;
    }

    public TypeInfo
    getTypeInfo()
    {
        return c_typeinfo;
    }

    private static final ContainingBitStringInfo c_typeinfo =
        new ContainingBitStringInfo(
            new Tags(new short[]{3}),
            new QName(
                "com.obvivia.asn1",
                "ContainingBitString"),
            new QName(
                "builtin",
                "BIT STRING"),
            0,
            null,
            null,
            null,
            null,
            null);
}
