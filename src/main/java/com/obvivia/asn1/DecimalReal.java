package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.NRxReal;

/**
 * This class is used to model the ASN.1 decimal REAL type.
 *
 * @see Real
 * @see MixedReal
 */
public class DecimalReal
   extends AbstractReal
{
    protected String mValue = null;

    public static final DecimalReal PLUS_INFINITY =
        new DecimalReal(Double.toString(Double.POSITIVE_INFINITY));

    public static final DecimalReal MINUS_INFINITY =
        new DecimalReal(Double.toString(Double.NEGATIVE_INFINITY));

    public static final DecimalReal NOT_A_NUMBER =
        new DecimalReal(Double.toString(Double.NaN));

    /**
     * Default constructor.
     */
    public
    DecimalReal()
    {
    }

    /**
     * Set new REAL with an existing String.
     * @param value  New REAL value.
     */
    public
    DecimalReal(String value)
    {
        mValue = value;
    }
    /**
     * Set new REAL as double type.
     * @param value New REAL value.
     */
    public
    DecimalReal(double value)
    {
        mValue = Double.toString(value);
    }

    /**
     * Set new REAL as float type.
     * @param value New REAL value.
     */
    public
    DecimalReal(float value)
    {
        mValue = Float.toString(value);
    }

    /**
     * Set new REAL value as float.
     */
    public final void
    setValue(float value)
    {
        mValue = Float.toString(value);
    }

    /**
     * Set new REAL value as double.
     */
    public final void
    setValue(double value)
    {
        mValue = Double.toString(value);
    }

    /**
     * Set new REAL value as String.
     */
    public final void
    setValue(String value)
    {
        mValue = value;
    }

    /**
     * Get REAL value as float.
     *
     * @return float value of REAL.
     */
    public final float
    floatValue()
    {
        return((float)doubleValue());
    }

    /**
     * Get REAL value as double.
     *
     * @return double value of REAL.
     */
    public final double
    doubleValue()
    {
        try
        {
            return Double.valueOf(mValue).doubleValue();
        }
        catch(NumberFormatException ex)
        {
            if (this.equalTo(PLUS_INFINITY))
                return(Double.POSITIVE_INFINITY);
            else if (this.equalTo(MINUS_INFINITY))
                return(Double.NEGATIVE_INFINITY);
            else
                return(Double.NaN);
        }
    }

    /**
     * Get REAL decimal value as String.
     *
     * @return String value of REAL.
     */
    public final String
    decimalValue()
    {
        return(mValue);
    }

    public final boolean
    equalTo(Real value)
    {
        return super.binaryEqualToDecimal(value, this);
    }

    public final boolean
    equalTo(DecimalReal val2)
    {
        if (this == val2 || val2 == null)
        {
            return this == val2;
        }

        if (mValue == null || val2.mValue == null)
        {
            return this.mValue == val2.mValue;
        }
        if (mValue.equals(val2.mValue))
        {
            return true;
        }

        if (val2.mValue.equals(PLUS_INFINITY.mValue) ||
            val2.mValue.equals(MINUS_INFINITY.mValue) ||
            val2.mValue.equals(NOT_A_NUMBER.mValue) ||
            mValue.equals(PLUS_INFINITY.mValue) ||
            mValue.equals(MINUS_INFINITY.mValue) ||
            mValue.equals(NOT_A_NUMBER.mValue))
        {
            return false;
        }

        return (new NRxReal(mValue)).compareTo(new NRxReal(val2.mValue)) == 0;
    }

    public final boolean
    equalTo(MixedReal value)
    {
        return super.decimalEqualToMixed(this, value);
    }

    public final int
    compareTo(Real value)
    {
        int val = super.binaryCompareToDecimal(value, this);
        return (val == 0)? 0: (val > 0 ? -1: 1);
    }

    public final int
    compareTo(DecimalReal value)
    {
        if (value == null)
        {
            throw new NullPointerException();
        }

        if (this == value || (mValue == null && value.mValue == null) ||
            (mValue != null && mValue.equals(value.mValue)))
        {
            return 0;
        }

        // a null or NaN value compares less than the other value
        if (mValue == null || mValue.equals(NOT_A_NUMBER.mValue))
        {
            return -1;
        }

        // any other value compares greater than a null or NaN value
        if (value.mValue == null || value.mValue.equals(NOT_A_NUMBER.mValue))
        {
            return 1;
        }

        // minus infinity is the smallest value, plus infinity the largest
        if (mValue.equals(MINUS_INFINITY.mValue) ||
            value.mValue.equals(PLUS_INFINITY.mValue))
        {
            return -1;
        }

        if (mValue.equals(PLUS_INFINITY.mValue) ||
            value.mValue.equals(MINUS_INFINITY.mValue))
        {
            return 1;
        }

        int val = (new NRxReal(mValue)).compareTo(new NRxReal(value.mValue));
        return val == 0 ? 0 : (val < 0 ? -1 : 1);
    }

    public final int
    compareTo(MixedReal value)
    {
        return super.decimalCompareToMixed(this, value);
    }

    public Object
    clone()
    {
        DecimalReal clone = (DecimalReal)super.clone();

        if (mValue != null)
        {
            clone.mValue = new String(mValue.toCharArray());
        }
        return(clone);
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

    /**
     * Returns the built-in TypeInfo for the REAL type.
     */

    public final TypeInfo
    getBuiltinTypeInfo()
    {
        return c_typeinfo;
    }

    private static final TypeInfo c_typeinfo = new TypeInfo(
        new Tags(new short[] { 9 }),
        new QName("com.obvivia.asn1", "DecimalReal"),
        new QName("builtin", "REAL"),
        0,
        null
                                                           );

    /**
     * Releases the underlying representation of the value by setting it
     * to null.
     */
    public void
    delete()
    {
        mValue = null;
    }
}
