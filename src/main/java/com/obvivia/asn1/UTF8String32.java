package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
    This class is used to represent an ASN.1 type UTF8String whose characters
    are held as 32-bit values.
    @see UTF8String16
*/
public class UTF8String32 extends AbstractString32
{
    /**
     * Universal tag 12, the ASN.1 tag for UTF8String. The Java class name differs from the
     * built-in name, UTF8String.
     */
    private static final VectorInfo c_typeinfo = new VectorInfo(
        new Tags(new short[]{ 
            12
        }),
        new QName("com.obvivia.asn1", "UTF8String32"),
        new QName("builtin", "UTF8String"),
        0, null, null
    );

    /**
        The constructor that takes no arguments.
     */
    public UTF8String32()
    {
        super();
    }
    

    /**
        The constructor that takes an array of character int values; 
        with each element encoded as a character int.
    @param int_value   The array value of this UTF8String32.
     */
    public UTF8String32(int[] int_value)
    {
        super.setValue(int_value);
    }
    

    /**
     *   Visitor pattern implementation.
     *
     *   @param v A visitor whose methods handle a particular class.
     *
     *   @return An object specific to a given visitor implementation.
     */
    public Object selectPrimitive(AbstractDataVisitor v)
    {
        return(v.getPrimitive(this));
    }


    /**
     *  Obtains a constant reference to the {@link TypeInfo} object
     *  representing the corresponding ASN.1 type.
     */
    public TypeInfo getTypeInfo()
    {
        return(c_typeinfo);
    }


    /**
     *  For internal use only.
     */
    public static TypeInfo getStaticTypeInfo()
    {
        return(c_typeinfo);
    }


    /**
     *   INTERNAL-use-only-method
     */
    public final TypeInfo getBuiltinTypeInfo()
    {
        return(c_typeinfo);
    }

}
