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
 * This class holds a REAL value in either binary or decimal form.<P>
 */
public class MixedReal
    extends AbstractReal
 {

    /** The actual value for the primitive */
    protected AbstractReal mValue;

    /**
     * Initializes a <I><B>MixedReal</B></I> object to an empty value.<P>
     */
    public MixedReal()
    {
    }

    /**
     * Initializes a <I><B>MixedReal</B></I> object with a
     * floating-point (float) value in one operation.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>MixedReal</B></I> object.
     */
    public MixedReal( float val )
    {
        // A binary value is held as a Real. The string constructor and setter hold a DecimalReal
        // instead.
        mValue = new Real( val );
    }

    /**
     * Initializes a <I><B>MixedReal</B></I> object with a
     * floating-point (double) value in one operation.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>MixedReal</B></I> object.
     */
    public MixedReal( double val )
    {
        mValue = new Real( val );
    }

    /**
     * Initializes a <I><B>MixedReal</B></I> object with a value in
     * decimal form.<P>
     *
     * This constructor should be used to create a <I><B>MixedReal</B></I>
     * from a value specified in decimal form.  Use <B><I>setValue</I></B>
     * instead if the value must be specified in the binary format of the JAVA
     * REAL type.<P>
     *
     * @param val               the decimal form of a real number to assign to
     *                          the <I><B>MixedReal</B></I> object.
     */
    public MixedReal( String val )
    {
        // The string is kept in decimal form, so no binary rounding happens here.
        mValue = new DecimalReal( val );
    }

    /**
     * Assigns a floating-point (float) value to a
     * <I><B>MixedReal</B></I> object.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>MixedReal</B></I> object.
     */
    public final void setValue(float val)
    {
        // Each setter replaces the held object rather than changing it. The representation
        // therefore switches between binary and decimal to match the last value set.
        mValue = new Real(val);
    }

    /**
     * Assigns a floating-point (double) value to a
     * <I><B>MixedReal</B></I> object.<P>
     *
     * @param val               the floating point data to assign to the
     *                          <I><B>MixedReal</B></I> object.
     */
    public final void setValue(double val)
    {
        mValue = new Real(val);
    }

    /**
     * Assigns a value in decimal form to a <I><B>MixedReal</B></I> object.<P>
     *
     * @param val               the decimal form of a real number to assign to
     *                          the <I><B>MixedReal</B></I> object.
     */
    public final void setValue(String val)
    {
        mValue = new DecimalReal(val);
    }

    /**
     * Returns the value stored in a <I><B>MixedReal</B></I> object as a
     * floating-point (float) value.<P>
     */
    public final float floatValue()
    {
        // Delegates to the held representation. On an empty object mValue is null and this throws
        // NullPointerException; doubleValue and decimalValue behave the same.
        return mValue.floatValue();
    }

    /**
     * Returns the value stored in a <I><B>MixedReal</B></I> object as a
     * floating-point (double) value.<P>
     */
    public final double doubleValue()
    {
        return mValue.doubleValue();
    }

    /**
     * Returns the value stored in a <I><B>MixedReal</B></I> object in decimal
     * form (String).<P>
     */
    public final String decimalValue()
    {
        return mValue.decimalValue();
    }

    /**
     * Compares two <I><B>MixedReal</B></I> objects, one of which can be of
     * type <I><B>Real</B></I>.<P>
     *
     * @param   d               the other <I><B>MixedReal</B></I> object to
     *                          compare with.
     *
     * @return  true if the <I><B>MixedReal</B></I> objects are equal; false
     *          otherwise.
     */
    public final boolean equalTo( Real d )
    {
        // The helper takes the Real operand first, so this object is passed as the mixed operand.
        return( super.binaryEqualToMixed( d, this ) );
    }

    /**
     * Compares two <I><B>MixedReal</B></I> objects, one of which can be of
     * type <I><B>DecimalReal</B></I>.<P>
     *
     * @param   d               the other <I><B>MixedReal</B></I> object to
     *                          compare with.
     *
     * @return  true if the <I><B>MixedReal</B></I> objects are equal; false
     *          otherwise.
     */
    public final boolean equalTo( DecimalReal d )
    {
        return( super.decimalEqualToMixed( d, this ) );
    }

    /**
     * Compares two <I><B>MixedReal</B></I> objects.<P>
     *
     * @param   d               the other <I><B>MixedReal</B></I> object to
     *                          compare with.
     *
     * @return  true if the <I><B>MixedReal</B></I> objects are equal; false
     *          otherwise.
     */
    public final boolean equalTo( MixedReal d )
    {
        // Dispatches on the current representation of this object. The representation of the
        // argument is left to the helper.
        if ( mValue instanceof Real )
            return( super.binaryEqualToMixed( (Real)mValue, d ) );
        else
            return( super.decimalEqualToMixed( (DecimalReal)mValue, d ) );
    }

    /**
     * Compares two <I><B>MixedReal</B></I> objects.<P>
     *
     * Both objects can be of type <I><B>Real</B></I>.
     *
     * @param   d               the other <I><B>MixedReal</B></I> object to
     *                          compare with.
     *
     * @return  0 if the objects are equal; -1 if this <I><B>MixedReal</B></I>
     *          is less than the argument, or 1 if it is greater.
     *
     */
    public final int compareTo( Real d )
    {
        // The helper receives the operands swapped, so its sign is inverted: a positive result
        // becomes -1, a negative one 1, and zero stays 0. compareTo(DecimalReal) uses the same
        // mapping. Unlike compareTo(MixedReal), the result is always exactly -1, 0 or 1.
        int comparison = binaryCompareToMixed( d , this );
        return comparison == 0 ? 0 : comparison > 0 ? -1 : 1;
    }

    /**
     * Compares two <I><B>MixedReal</B></I> objects.<P>
     *
     * Both objects can be of type <I><B>DecimalReal</B></I>.
     *
     * @param   d               the other <I><B>MixedReal</B></I> object to
     *                          compare with.
     *
     * @return  0 if the objects are equal; -1 if this <I><B>MixedReal</B></I>
     *          is less than the argument, or 1 if it is greater.
     *
     */
    public final int compareTo( DecimalReal d )
    {
        int comparison = decimalCompareToMixed( d, this );
        return comparison == 0 ? 0 : comparison > 0 ? -1 : 1;
    }

    /**
     * Compares two <I><B>MixedReal</B></I> objects.<P>
     *
     * Both objects can be of type <I><B>MixedReal</B></I>.
     *
     * @param   d               the other <I><B>MixedReal</B></I> object to
     *                          compare with.
     *
     * @return  0 if the objects are equal; a negative value if this
     *          <I><B>MixedReal</B></I> is less than the argument, or a
     *          positive value if it is greater.
     *
     */
    public final int compareTo( MixedReal d )
    {
        // A null argument throws. An empty value is still ordered: two empty objects are equal,
        // and an empty one sorts before any non-empty one.
        if( d == null )
        {
            throw new NullPointerException();
        }

        if( this == d || mValue == null && d.mValue == null )
            return 0;
        else if( mValue == null )
            return -1;
        else if( d.mValue == null )
            return 1;
        else if( mValue instanceof Real )
        {
            return( super.binaryCompareToMixed( (Real)mValue, d ) );
        }
        else
        {
            return( super.decimalCompareToMixed( (DecimalReal)mValue, d ) );
        }
    }

    /**
     * Creates a duplicate copy of a <I><B>MixedReal</B></I> object.<P>
     */
    public Object clone()
    {
        MixedReal obj = (MixedReal)super.clone();
        if ( mValue != null )
        {
            // The held value is cloned too, so the copy and the original never share a Real or
            // DecimalReal.
            obj.mValue = (AbstractReal)mValue.clone();
        }
        return( obj );
    }

    public final Object selectPrimitive( AbstractDataVisitor v )
    {
        // Visitors see the held Real or DecimalReal. They see this object only while it is empty.
        if ( mValue != null )
            return mValue.selectPrimitive( v );
        else
            return v.getPrimitive( this );
    }

    /**
     * *** TYPE INFORMATION ***                                                 
     */
    private static final TypeInfo c_typeinfo;                          
    static 
    {                                                   
        // Uses the same REAL tag and builtin name as Real; only the class name differs.
        c_typeinfo = new TypeInfo( 
new Tags( 
new short[] {
    (short)0x9     /* type=asn1 library REAL */
}),
    new QName("com.obvivia.asn1", "MixedReal"),                                      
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
    
    /**
     * Dispose of the members of the <I><B>MixedReal</B></I> object.
     */
    public void delete()
    {
        // Disposes of the held value and leaves the object empty, so the value getters then throw
        // as on a new object.
        if( mValue != null )
            mValue.delete();
        mValue = null;
    }
}
