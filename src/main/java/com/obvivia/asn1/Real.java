package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * <B>ASN.1 REAL base class</BR>
 *
 * This class is an extension of the <I><B>AbstractReal</B></I>
 * class.<P>
 *
 * This class represents the base class for REAL data.<P>
 */
public class Real
    extends AbstractReal
{
    /** The actual value for the primitive */
    protected double mValue;

    /**
     * Represents <B>plus infinity</B> for REAL values.<P>
     */
    public final static Real PLUS_INFINITY = 
        new Real( Double.POSITIVE_INFINITY );

    /**
     * Represents <B>minus infinity</B> for REAL values.<P>
     */
    public final static Real MINUS_INFINITY = 
        new Real( Double.NEGATIVE_INFINITY );

    /**
     * Represents <B>not-a-number</B> for REAL values.<P>
     */
    public final static Real NOT_A_NUMBER = 
        new Real( Double.NaN );

    /**
     * Initializes a <I><B>Real</B></I> object to an empty value.<P>
     */
    public Real()
    {
    }

    /**
     * Initializes a <I><B>Real</B></I> object with a
     * floating-point (float) value in one operation.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>Real</B></I> object.
     */
    public Real( float val )
    {
        // Widening float to double is exact, so the stored value keeps the float's rounding: 0.1f
        // is stored as 0.10000000149011612.
        mValue = (double)val;
    }

    /**
     * Initializes a <I><B>real</B></I> object with a
     * floating-point(double) value in one operation.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>Real</B></I> object.
     */
    public Real( double val )
    {
        mValue = val;
    }

    /**
     * Assigns a floating-point (float) value to a
     * <I><B>Real</B></I> object.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>Real</B></I> object.
     */
    public final void setValue(float val)
    {
        mValue = (double)val;
    }

    /**
     * Assigns a floating-point(double) value to the
     * <I><B>Real</B></I> object.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>Real</B></I> object.
     */
    public final void setValue(double val)
    {
        // No check is made here; infinities and NaN are stored as given.
        mValue = val;
    }

    /**
     * Assigns a value in decimal form to the
     * <I><B>Real</B></I> object.<P>
     *
     * @param val               the decimal form of a real number to assign to
     *                          the <I><B>Real</B></I> object.
     */
    public final void setValue(String val)
    {
        try
        {
            // Accepts anything Double.valueOf parses, such as "1.5", "-2e3" or "NaN".
            mValue = Double.valueOf(val);
        }
        catch (NumberFormatException e)
        {
            // On a parse failure the string is compared with the decimal form of the infinity
            // constants. Any other string rethrows the original NumberFormatException.
            if (val.equals(PLUS_INFINITY.decimalValue()))
            {
                mValue = Double.POSITIVE_INFINITY;
            }
            else if (val.equals( MINUS_INFINITY.decimalValue()))
            {
                mValue = Double.NEGATIVE_INFINITY;
            }
            else
                throw e;
        }
    }

    /**
     * Retrieves the value of the <I><B>Real</B></I> object as a
     * floating-point(float) value.<P>
     * This method may lose precision.<P>
     */
    public final float floatValue()
    {
        // Narrowing can round and overflow: 1e40 becomes Float.POSITIVE_INFINITY.
        return (float) mValue;
    }

    /**
     * Retrieves the value of the <I><B>Real</B></I> object as
     * a floating-point(double).<P>
     *
     */
    public final double doubleValue()
    {
        return mValue;
    }

    /**
     * Retrieves the value of the <I><B>Real</B></I> object as a
     * decimal string.<P>
     */
    public final String decimalValue()
    {
        // Uses Double.toString, so 1e10 gives "1.0E10" and positive infinity gives "Infinity".
        return Double.toString(mValue);
    }

    /**
     * Compares two <I><B>Real</B></I> objects.<P>
     *
     * @param   d               the other <I><B>Real</B></I> object to
     *                          compare with.
     *
     * @return  true if the Real objects are equal; false otherwise.
     */
    public final boolean equalTo( Real d )
    {
        // Comparing bit patterns, unlike ==, makes NaN equal to NaN and makes 0.0 differ from
        // -0.0. A null argument gives false.
        if( this == d || d == null )
            return this == d;
        else
            return( Double.doubleToLongBits(mValue) == Double.doubleToLongBits(d.mValue) );
    }

    /**
     * Compares two <I><B>Real</B></I> objects, one of which can be of
     * type <I><B>DecimalReal</B></I>.<P>
     *
     * @param   d               the other <I><B>Real</B></I> object to
     *                          compare with.
     *
     * @return  true if the <I><B>Real</B></I> objects are equal; false
     *          otherwise.
     */
    public final boolean equalTo( DecimalReal d )
    {
        // Mixed comparisons go through the shared AbstractReal helpers, with this object as the
        // binary operand.
        return( super.binaryEqualToDecimal(this, d) );
    }

    /**
     * Compares two <I><B>Real</B></I> objects, one of which can be of
     * type <I><B>MixedReal</B></I>.<P>
     *
     * @param   d               the other <I><B>Real</B></I> object to
     *                          compare with.
     *
     * @return  true if the Real objects are equal; false otherwise.
     */
    public final boolean equalTo( MixedReal d )
    {
        return( super.binaryEqualToMixed(this, d) );
    }

    /**
     * Compares two <I><B>Real</B></I> objects.<P>
     * 
     * @param   d               the other <I><B>Real</B></I> object to
     *                          compare with.                          
     *
     * @return  0 if the objects are equal; a negative value if this
     *          <I><B>Real</B></I> is less than the argument, or a positive
     *          value if it is greater.
     */
    public final int compareTo( Real d )
    {
        // A null argument throws instead of being ordered.
        if( d == null )
        {
            throw new NullPointerException();
        }

        return super.compareDoubles( this.mValue, d.mValue );
    }

    /**
     * Compares two <I><B>Real</B></I> objects, one of which can be of
     * type <I><B>DecimalReal</B></I>.<P>
     * 
     * @param   d               the other <I><B>Real</B></I> object to
     *                          compare with.                          
     *
     * @return  0 if the objects are equal; a negative value if this
     *          <I><B>Real</B></I> is less than the argument, or a positive
     *          value if it is greater.
     */
    public final int compareTo( DecimalReal d )
    {
        return( super.binaryCompareToDecimal( this, d ) );
    }

    /**
     * Compares two <I><B>Real</B></I> objects, one of which can be of
     * type <I><B>MixedReal</B></I>.<P>
     * 
     * @param   d               the other <I><B>Real</B></I> object to
     *                          compare with.                          
     *
     * @return  0 if the objects are equal; a negative value if this
     *          <I><B>Real</B></I> is less than the argument, or a positive
     *          value if it is greater.
     */
    public final int compareTo( MixedReal d )
    {
        return( super.binaryCompareToMixed( this, d ) );
    }

    public final Object selectPrimitive( AbstractDataVisitor v )
    {
        return v.getPrimitive( this );
    }

    /**
     * *** TYPE INFORMATION ***                                                 
     */
    private static final TypeInfo c_typeinfo;                          
    static 
    {                                                   
        // One TypeInfo is shared by all Real instances and returned by all three accessors.
        c_typeinfo = new TypeInfo( 
new Tags( 
new short[] {
    (short)0x9     /* type=asn1 library REAL */
}),
    new QName("com.obvivia.asn1", "Real"),                                      
    new QName("builtin","REAL"),   
	0,
	null /* no user-defined properties */
);                                                                             
    }                                                                          

    /**
     * *** TYPE INFORMATION ACCESS METHODS ***     
     *
     * @returns a reference to the <I><B>TypeInfo</B></I> instance that describes this type.       
     */
    public TypeInfo getTypeInfo()                                                   
    {                                                                             
        return c_typeinfo;                                                            
    }                                                                             
    
    public static TypeInfo getStaticTypeInfo()                                                   
    {                                                                             
        return c_typeinfo;                                                            
    }                                                                             
    
    public final TypeInfo getBuiltinTypeInfo()                                                   
    {                                                                             
        return c_typeinfo;                                                            
    }                                                                             
    
}
