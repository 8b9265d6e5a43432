package com.obvivia.asn1;

import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
Implements the ASN.1 INTEGER type.
*/
public class INTEGER extends AbstractData implements Comparable {
    /**
     * The value defaults to 0.
     */
    public INTEGER(){};
    
    public INTEGER(short k) { mValue = k; }
    
    public INTEGER(int k) { mValue = k; }
    
    public INTEGER(long k) { mValue = k; }
    
    public final void setValue(short k) { mValue = k; }

    public final void setValue(int k) { mValue = k; }

    public final void setValue(long k) { mValue = k; }

    /**
     * Keeps only the low 16 bits: 70000 gives 4464.
     */
    public final short shortValue() { return (short)mValue; }

    /**
     * Keeps only the low 32 bits of the stored long.
     */
    public final int intValue() { return (int)mValue; }

    public final long longValue() { return mValue; }

    /**
    Generic equality to support collection classes

    Description copied from class: AbstractData
    */
    public final boolean abstractEqualTo(AbstractData other) {
        // A null argument yields false, and a non-INTEGER argument throws ClassCastException.
        return equalTo((INTEGER) other);
    }

    /**
     Deep equality between two integer objects

     @param other  an instance of the <code>INTEGER</code> class.
     @return <code>true</code> if both objects have the same value.
    */
    public final boolean equalTo(INTEGER other) {
        if (this == other)
            return true;

        if (other == null)
            return false;
        return mValue == other.mValue;
    }

    /**
    Compare this <code>INTEGER</code> to another object of type <code>INTEGER</code>.

    @param o an object of type <code>INTEGER</code>

    @return an integer less than zero, equal to zero, or greater than zero if this
    object is determined to be less than, equal to, or greater than the
    the other.

    @note This method throws <code>NullPointerException</code> if object
    <code>o</code> is null
    */
    public final int abstractCompareTo(AbstractData o) {
        if (this == o)
            return 0;
        if (o == null)
            throw new NullPointerException();

        // A non-INTEGER argument throws ClassCastException here.
        return compareTo((INTEGER) o);
    }

    /**
     Compare this <code>INTEGER</code> to another.

     @param o the other <code>INTEGER</code>.

     @return an integer less than zero, equal to zero, or greater than zero if this
     object is determined to be less than, equal to, or greater than the
     the other.
    */
    public final int compareTo(INTEGER o) {
        if (this == o)
            return 0;
        else {
            // A null o throws NullPointerException here. Comparing rather than subtracting avoids
            // overflow: Long.MAX_VALUE minus -1 would wrap to a negative result.
            if (mValue < o.mValue) return -1;
            else if (mValue > o.mValue) return 1;
            else return 0;
        }
    }

    public int hashCode() { 
        // Truncates to the low 32 bits. Equal values always hash the same, but 0 and 4294967296
        // collide.
        return (int)mValue; 
    } 

    protected long mValue;

    /**
    Get the primitive value of this type

    Description copied from class: AbstractData
    */
    public final Object selectPrimitive(AbstractDataVisitor visitor) {
        return visitor.getPrimitive(this);
    }

    /** This constant object is the cached type descriptor for THIS type */    
    private static final IntegerInfo c_typeinfo = new IntegerInfo(
        new Tags(new short[]{2}),//BUILTIN TAGS
        new QName("com.obvivia.asn1", "INTEGER"),
        new QName("builtin", "INTEGER"), 0, null, null, null
    );
    public TypeInfo getTypeInfo(){return c_typeinfo;}

    /** 
    Get the static type descriptor for THIS type
    */
    public static TypeInfo getStaticTypeInfo(){return c_typeinfo;}

    public final TypeInfo getBuiltinTypeInfo(){return c_typeinfo;}
}
