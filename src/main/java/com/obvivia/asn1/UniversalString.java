package com.obvivia.asn1;

import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.UniversalStringPAInfo;

/**
    This class is used to represent an ASN.1 type UniversalString. 
    @see AnyString
*/
public class  UniversalString extends AbstractString32
{
    /**
     * Universal tag 28, the ASN.1 tag for UniversalString. Unlike the 16-bit string classes, it
     * also carries UniversalStringPAInfo.paInfo.
     */
    private static final KMCStringInfo c_typeinfo = new KMCStringInfo(
        new Tags(new short[]{ 
            28
        }),
        new QName("com.obvivia.asn1", "UniversalString"),
        new QName("builtin", "UniversalString"),
        0, null, null, UniversalStringPAInfo.paInfo
    );

    /**
        The constructor that takes no arguments.
     */
    public UniversalString()
    {
        super();
    }
    

    /**
        The constructor that takes an array of character int values; 
        with each element encoded as a character int.
    @param int_value   The array value of this UniversalString.
     */
    public UniversalString(int[] int_value)
    {
        // Each array element holds one character as an int, as the parameter description states.
        super.setValue(int_value);
    }
    

    /**
        The constructor that takes a String.
    @param strValue  The String value of this UniversalString.
     */
    public UniversalString(String strValue)
    {
        // The String, char array and int array constructors all store the value through
        // AbstractString32.setValue.
        super.setValue(strValue);
    }
    

    /**
        The constructor that takes a character array.
    @param strValue  The character array value of this UniversalString.
     */
    public UniversalString(char[] strValue)
    {
        super.setValue(strValue);
    }


    /**
     *   Visitor pattern implementation.
     *
     *   @param v A visitor whose methods handle a particular class.
     *
     *   @return An object specific to a given visitor implementation.
     */
    public final Object selectPrimitive(AbstractDataVisitor v)
    {
        return(v.getPrimitive(this));
    }


    /**
     *  Obtains a constant reference to the {@link TypeInfo} object
     *  representing the corresponding ASN.1 type.
     */
    public TypeInfo getTypeInfo()
    {
        // getTypeInfo, getStaticTypeInfo and getBuiltinTypeInfo all return the same shared
        // instance.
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
