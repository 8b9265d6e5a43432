package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
    This class is used to represent an ASN.1 type UTF8String. 
    @see AnyString
 */

public class UTF8String16 extends AbstractString16
{

    /**
     * Universal tag 12, the ASN.1 tag for UTF8String. The Java class name differs from the
     * built-in name, UTF8String.
     */
    private static final VectorInfo c_typeinfo = new VectorInfo(
        new Tags(new short[]{ 
            12
        }),
        new QName("com.obvivia.asn1", "UTF8String16"),
        new QName("builtin", "UTF8String"),
        0, null, null
    );

    /**
        The constructor that takes no arguments.
     */
    public UTF8String16()
    {
        super();
    }


    /**
        The constructor that takes a string argument.
    @param strValue The initial value of this component.
     */
    public UTF8String16(String strValue)
    {
        // Both value constructors store the text through AbstractString16.setValue.
        super.setValue(strValue);
    }


    /**
        The constructor that takes an array of characters.
    @param strValue An array of char elements.
     */
    public UTF8String16(char[] strValue)
    {
        super.setValue(strValue);
    }


    /**
     * Visitor pattern implementation.
     *
     * @param v A visitor whose methods handle a particular class.
     *
     * @return An object specific to a given visitor implementation.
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
        // getTypeInfo, getStaticTypeInfo and getBuiltinTypeInfo all return the same shared
        // instance, so callers must not modify it.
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
    public TypeInfo getBuiltinTypeInfo()
    {
        return(c_typeinfo);
    }
}
