package com.obvivia.asn1;

import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * This class is abstraction implementation of ContainingOctetString
 * It can be either OCTET STRING with decoded value as member or the array of bytes.
 * The assignment to it disables access to the other.
 *
 * @see           ContainingBitString
 *
 */
public class ContainingOctetString
    extends OctetString
    implements PDUContainer
{

    protected AbstractData mDecodedValue = null;

    /**
     * Default constructor.
     */
    public
    ContainingOctetString()
    {
    }

    /**
     * Allows caller to set new OctetString with a collection of octets. That
     * collection becomes the new value handled by the OctetString.
     *
     * @param value     Octets of the value.
     */
    public
    ContainingOctetString(byte[] value)
    {
        super(value);
    }

    /**
     * Set new mDecodedValue with AbstractData constructor.
     * Clears the octet array content.
     *
     * @param value       The subclass of AbstractData contained by the
     *                    ContainingOctetString.
     */
    public
    ContainingOctetString(AbstractData value)
    {
        setDecodedValue(value);
    }

    /**
     * Get the current decoded value stored inside the ContainingOctetString.
     */
    public final AbstractData
    getDecodedValue()
    {
        return mDecodedValue;
    }


    /**
     * Set new decoded value.
     * Clears the octet array content.
     *
     * @param value       The subclass of AbstractData contained by the
     *                    ContainingOctetString.
     */
    public final void
    setDecodedValue(AbstractData value)
    {
        mValue = null;
        mDecodedValue = value;
    }

    public final boolean
    abstractEqualTo(AbstractData node)
    {
        return equalTo((ContainingOctetString)node);
    }

    /**
     * Compare two ContainingOctetString elements if octet array is accessed
     * for both or to check with decoded element.
     * Both decoded elements are compared.
     *
     * @param value       Another ContainingOctetString element to compare with.
     *
     * @return            true      If element is decoded and decoded elements
     *                              are equal false otherwise.
     *
     * @return            true      If element is not decoded and octet arrays
     *                              are equal false otherwise.
     *
     * @return            false     If one element is decoded and the other one
     *                              is not.
     *
     */
    public final boolean
    equalTo(ContainingOctetString value)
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

        return super.doEqualTo(value);
    }

    /**
     * Clone the contents of the ContainingOctetString and the decoded value within.
     */
    public Object clone()
    {
        ContainingOctetString cos = (ContainingOctetString)super.clone();

        if (mDecodedValue != null)
        {
            cos.mDecodedValue = (AbstractData)mDecodedValue.clone();
        }

        return(cos);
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

    private static final ContainingOctetStringInfo c_typeinfo =
        new ContainingOctetStringInfo(
            new Tags(new short[]{4}),
            new QName(
                "com.obvivia.asn1",
                "ContainingOctetString"),
            new QName(
                "builtin",
                "OCTET STRING"),
            0,
            null,
            null,
            null,
            null);
}
