package com.obvivia.asn1;

import com.obvivia.metadata.IA5StringPAInfo;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
    This class is used to represent an ASN.1 type IA5String.
 */

public class IA5String extends AbstractString16
{

    /**
     * Universal tag 22, the ASN.1 tag for IA5String. It also carries
     * IA5StringPAInfo.paInfo, the characters the type permits.
     */
    private static final KMCStringInfo c_typeinfo = new KMCStringInfo(
        new Tags(new short[]{ 
            22
        }),
        new QName("com.obvivia.asn1", "IA5String"),
        new QName("builtin", "IA5String"),
        0, null, null, IA5StringPAInfo.paInfo
    );

    /**
        The constructor that takes no arguments.
     */
    public IA5String()
    {
        super();
    }


    /**
        The constructor that takes a string argument.
    @param strValue The initial value of this component.
     */
    public IA5String(String strValue)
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
