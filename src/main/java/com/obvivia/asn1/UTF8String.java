package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
    This class is used to represent an ASN.1 type UTF8String whose value is held
    as its UTF-8 octets, one octet in the low 8 bits of each char of the String.
    @see UTF8String16
    @see UTF8String32
 */

public class UTF8String extends AbstractString16
{

    /**
     * Universal tag 12, the ASN.1 tag for UTF8String. This class holds the UTF-8 octets, while
     * UTF8String16 and UTF8String32 hold the characters.
     */
    private static final VectorInfo c_typeinfo = new VectorInfo(
        new Tags(new short[]{ 
            12
        }),
        new QName("com.obvivia.asn1", "UTF8String"),
        new QName("builtin", "UTF8String"),
        0, null, null
    );

    /**
        The constructor that takes no arguments.
     */
    public UTF8String()
    {
        super();
    }


    /**
        The constructor that takes a string argument.
    @param strValue The initial value of this component: its UTF-8 octets, one per char.
     */
    public UTF8String(String strValue)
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
