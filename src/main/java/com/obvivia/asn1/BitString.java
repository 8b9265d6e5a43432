package com.obvivia.asn1;

import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitTool;

/**
 * This class is used to model the ASN.1 BIT STRING type.
 */
public class BitString
    extends AbstractBinary
   implements Sizeable
{

    protected int mSignificantBits = 0;


    /**
     * Create a default empty BIT STRING.
     */
    public
    BitString()
    {
    }

    /**
     * Set a new BIT STRING with its octets to be interpreted as a BIT STRING
     * and assume all of the bits will be significant.
     * @param octets  Initial BIT STRING octets.
     */
    public
    BitString(byte[] octets)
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
    BitString(byte[] octets, int significantBits)
    {
        mValue = octets;
        mSignificantBits = significantBits;
    }

    /**
     * Set BIT STRING with its octets to be interpreted as a BIT STRING and
     * assume all of the bits will be significant.
     * @param octets  New BIT STRING octets.
     */
    public final void
    setValue(byte[] octets)
    {
        super.setValue(octets);
        mSignificantBits = octets.length * 8;
    }


    /**
     * Set a new value for a BIT STRING with specific octets and bit length.
     * @param value             New BIT STRING octets.
     * @param significantBits   The number of bits out of the octets that is to
     *                          be treated as the BIT STRING.
     */
    public final void
    setValue(byte[] value, int significantBits)
    {
        super.setValue(value);
        mSignificantBits = significantBits;
    }

    /**
     * Get bit at specified offset. Bits are numbered starting from the
     * left (MSB) zero bit. If the BIT STRING type contains a named bit
     * list, bits beyond the end of the value are reported as not set.
     *
     * @param bitOffset  the bit numbering from MSB (the bit value to be tested)
     *
     * @return true if the bit is set.
     */
    public final boolean
    getBit(int bitOffset)
    {
        if (((BitStringInfo) getTypeInfo()).hasNamedBits() &&
            bitOffset >= mValue.length * 8)
        {
            return false;
        }
        return ((BitTool.getBit(bitOffset, mValue))? true: false);
    }

    /**
     * Set the bit value to 1. Bits are numbered from the left (MSB)
     * zero bit. The bit at the specified offset is set to '1'. This method
     * does not update the significant bits field.
     *
     * @param bitOffset  the bit value number starting from the left
     *                   (MSB) zero bit.
     */
    public final void
    setBit(int bitOffset)
    {
        BitTool.setBit(bitOffset, mValue);
    }

    /**
     * Clear bit at specified location of the BIT STRING. The value of the bit
     * at the specified position is set to '0'. This does not update
     * the significant bits field.
     *
     * @param bitOffset  Offset of the BIT STRING bit.
     */
    public final void
    clearBit(int bitOffset)
    {
        BitTool.clearBit(bitOffset, mValue);
    }
 
    /**
     * Get number of significant bits.
     * @return Number of significant bits.
     */
    public final int
    getSignificantBits()
    {
        return mSignificantBits;
    }

    /**
     * Set the number of significant bits (from MSB octet).
     * @param bits  New number of significant bits.
     */
    public final void
    setSignificantBits(int bits)
    {
        mSignificantBits = bits;
    }

    /**
     * Return the current size of the (Sizeable interface) BIT STRING.
     * @return Size of the BIT STRING.
     */
    public final int
    getSize()
    {
        return mSignificantBits;
    }

    public boolean
    abstractEqualTo(AbstractData node)
    {
        return equalTo((BitString) node);
    }

    /**
     * Determine if this contains a bit string which is the same as another.
     * The number of significant bits are compared as well as all of the bits.
     * @param bits  A BIT STRING value to compare against.
     * @return true If all bits and number of bits match, else false.
     */
    public final boolean
    equalTo(BitString bits)
    {
        BitStringInfo tinfo = (BitStringInfo) this.getTypeInfo();
        BitStringInfo btinfo = (BitStringInfo) bits.getTypeInfo();
        int numberOfBits;

        //
        // if both values have named bit lists, compare them on a per bit basis
        // starting from the beginning.
        //
        if (tinfo.hasNamedBits() && btinfo.hasNamedBits())
        {
            if (mSignificantBits < bits.mSignificantBits)
            {
                numberOfBits = bits.mSignificantBits;
            }
            else
            {
                numberOfBits = mSignificantBits;
            }
        }
        //
        // allow comparison between values which have named bits and values
        // which do not; trailing bits of the longer named-bit value must
        // all be clear.
        //
        else if (tinfo.hasNamedBits() && !btinfo.hasNamedBits())
        {
            //
            // if there are more trailing bits then check for any set - if so,
            // not equal
            //
            if (mSignificantBits > bits.mSignificantBits)
            {
                for (int i = bits.mSignificantBits; i < mSignificantBits; i++)
                {
                    if (this.getBit(i))
                    {
                        return false;
                    }
                }
            }
            numberOfBits = bits.mSignificantBits;
        }
        else if (!tinfo.hasNamedBits() && btinfo.hasNamedBits())
        {
            //
            // if there are more trailing bits then check for any set - if so,
            // not equal
            //
            if (mSignificantBits < bits.mSignificantBits)
            {
                for (int i = mSignificantBits; i < bits.mSignificantBits; i++)
                {
                    if (bits.getBit(i))
                    {
                        return false;
                    }
                }
            }
            numberOfBits = mSignificantBits;
        }
        //
        // comparing two values without a named bit list must contain identical
        // number of bits to be equal
        //
        else
        {
            if (mSignificantBits != bits.mSignificantBits)
            {
                return false;
            }
            numberOfBits = mSignificantBits;
        }

        for (int i = 0; i < numberOfBits; i++)
        {
            if (getBit(i) != bits.getBit(i))
            {
                return false;
            }
        }
        return true;

    }

    /**
     * This method is disabled and returns null with no error.
     */
    public final String
    toHexString()
    {
        return null;
    }

    /**
     * Chosen serialization mechanism between the AbstractData above and
     * its primitive used to store the value on output.
     */
    public Object
    selectPrimitive(AbstractDataVisitor visitor)
    {
        return visitor.getPrimitive(this);
    }

    /**
     * Return the built-in TypeInfo for this type.
     * @return Builtin TypeInfo for this TYPE.
     */
    public final TypeInfo
    getBuiltinTypeInfo()
    {
        return c_typeinfo;
    }

    private static final BitStringInfo c_typeinfo =
        new BitStringInfo(
            new Tags(new short[]{3}),
            new QName(
                "com.obvivia.asn1",
                "BitString"),
            new QName(
                "builtin",
                "BIT STRING"),
            0,
            null,
            null,
            null
                                                    );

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
}
