package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
    This class is used to represent an ASN.1 type ObjectDescriptor, a
    GraphicString with its own tag.
 */

public class ObjectDescriptor extends AbstractString16
{

    /**
     * Universal tag 7, the ASN.1 tag for ObjectDescriptor.
     */
    private static final VectorInfo c_typeinfo = new VectorInfo(
        new Tags(new short[]{ 
            7
        }),
        new QName("com.obvivia.asn1", "ObjectDescriptor"),
        new QName("builtin", "ObjectDescriptor"),
        0, null, null
    );

    /**
        The constructor that takes no arguments.
     */
    public ObjectDescriptor()
    {
        super();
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
