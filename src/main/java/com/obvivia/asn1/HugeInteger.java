package com.obvivia.asn1;

import com.obvivia.metadata.HugeIntegerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

import java.math.BigInteger;

/**
 *<p> This class represents an ASN.1 unconstrained INTEGER type held as
 *    a Java BigInteger. </p>
 */
public class HugeInteger extends AbstractData implements Comparable
{
    /**
     *  <p>Content of an ASN.1 INTEGER type is a Java BigInteger object.</p>
     */
    protected BigInteger mValue = BigInteger.valueOf( 0 );

    /**
     * Universal tag 2 is the ASN.1 INTEGER tag; encoding options are 0.
     */
    private static final HugeIntegerInfo c_typeinfo = new HugeIntegerInfo(
            new Tags(new short[]{ 2 }),
            new QName("com.obvivia.asn1", "HugeInteger"), 
            new QName("builtin", "INTEGER"), 
            0, // encoding options
            null,
            null,
            null,
            null
	);
    
    /** Creates a new instance of HugeInteger. */
    public HugeInteger()
    {
    }
    
    public HugeInteger(BigInteger value) 
    {
        setValue(value);
    }

    /**
     *<p> Content of an ASN.1 INTEGER type is a Java BigInteger object.</p>
     */
    public final void setValue(BigInteger value) 
    {
        // null is stored as given. After that, equalTo matches only another null, and compareTo
        // throws NullPointerException.
        mValue = value;
    }

    /**
     *<p> Content of an ASN.1 INTEGER type is a Java BigInteger object.</p>
     */
    public final BigInteger bigIntegerValue() 
    {
        return this.mValue;
    }
    
    /**
     *  <p> <a>BigInteger</a> object equivalent test.</p>
     */
    public final boolean abstractEqualTo(AbstractData other) 
    {
        return equalTo((HugeInteger)other);
    }
    
    /**
     *  <p> <a>BigInteger</a> object equivalent test.</p>
     */
    public final boolean equalTo(HugeInteger other) 
    {
        if (this == other)return true;
        if (other == null) return false;

        if (mValue != null && other.mValue != null) 
        {
            return mValue.equals(other.mValue);
        }
        // Reached when at least one value is null: two nulls are equal, and null against a number
        // is not.
        return mValue == other.mValue;
    }
    
    /**
     * Compares the underlying value of this HugeInteger to the underlying
     * value of the one given as a parameter.
     *
     * @param other The <code>HugeInteger</code> object to be compared with
     *
     * @return <ul>
     *         <li>0 if the values are equal
     *         <li>-1 if this value is less than the argument's value
     *         <li> 1 if this value is greater than the argument's value
     *         </ul>
     *
     * @exception NullPointerException if the specified object is null.
     * @exception ClassCastException if the specified object's type prevents it
     *            from being compared to this Object.
     */
    public final int abstractCompareTo(AbstractData other) 
    {
        // The same instance compares as 0 before the null check is made.
        if (this == other)  return 0;
        if (other == null) throw new NullPointerException();
        return compareTo((HugeInteger)other);
    }

    public final int compareTo(HugeInteger another) 
    {
        int result = this.mValue.compareTo(another.mValue);
        // The result is reduced to exactly -1, 0 or 1, as documented, whatever magnitude the
        // BigInteger comparison returns.
        return (result == 0) ? 0 : ((result < 0) ? -1 : 1);
    }
    
    /** 
     * Creates and returns a copy of this object with a copy of the
     * underlying BigInteger.
     *
     * @return     a clone of this instance.
     * @see java.lang.Cloneable
     */

    public Object clone() 
    {
        HugeInteger result = (HugeInteger)super.clone();
        if (mValue != null) 
        {
            // Rebuilt from the two's-complement bytes into an equal but distinct BigInteger; for
            // example 255 becomes bytes {0x00, 0xFF} and back 255.
            result.mValue = new BigInteger(mValue.toByteArray());
        }
        return result;
    }

    /**
     * <p>Visitor design pattern on entity types.</p>
     */
    public final Object selectPrimitive(AbstractDataVisitor  visitor) 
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
    
    /**
     * Used for internal processing only.
     */
    public final TypeInfo getBuiltinTypeInfo() 
    {
        // Same object as c_typeinfo, fetched through the static accessor.
        return HugeInteger.getStaticTypeInfo();
    }

    
    /**
     * Deletes the underlying Java BigInteger object of this type.
     */
    public void delete()
    {
        // After delete, equalTo matches only another deleted value, and compareTo throws
        // NullPointerException.
        mValue = null;
    }
    
}
