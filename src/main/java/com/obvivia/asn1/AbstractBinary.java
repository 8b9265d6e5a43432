package com.obvivia.asn1;

import com.obvivia.util.ByteTool;

/**
 * Base class for the ASN.1 types whose value is held as an array of octets:
 * BIT STRING, OCTET STRING and the object identifiers.
 */
public abstract class AbstractBinary
    extends AbstractData
{

    protected byte[] mValue;


    /**
     * Create an empty value.
     */
    protected
    AbstractBinary()
    {
        mValue = new byte[0];
    }

    /**
     * Create a value holding the octets given. The array is stored as given,
     * not copied.
     * @param value  Initial octets.
     */
    protected
    AbstractBinary(byte[] value)
    {
        mValue = value;
    }

    /**
     * Set the octets of the value. The array is stored as given, not copied.
     * @param value  New octets.
     */
    public void
    setValue(byte[] value)
    {
        mValue = value;
    }

    /**
     * Get the octets of the value (the array itself, not a copy).
     * @return The octets of the value.
     */
    public final byte[]
    byteArrayValue()
    {
        return mValue;
    }

    /**
     * Compare the octets of this value with those of another.
     * @param other  The value to compare against.
     * @return true if both hold the same octets (or both hold none).
     */
    protected final boolean
    doEqualTo(AbstractBinary other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        return ByteTool.compare(mValue, other.mValue);
    }

    /**
     * Clone the value together with its octets.
     */
    public Object
    clone()
    {
        AbstractBinary newObj = (AbstractBinary) super.clone();
        newObj.mValue = ByteTool.copy(mValue);
        return newObj;
    }

    public void
    delete()
    {
        mValue = null;
    }
}
