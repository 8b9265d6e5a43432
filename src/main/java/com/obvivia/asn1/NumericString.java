package com.obvivia.asn1;

import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.NumericStringPAInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
    This class is used to represent an ASN.1 type NumericString.
 */

public class NumericString extends AbstractString16
{

    /**
     * Universal tag 18, the ASN.1 tag for NumericString. It also carries
     * NumericStringPAInfo.paInfo, the characters the type permits.
     */
    private static final KMCStringInfo c_typeinfo = new KMCStringInfo(
        new Tags(new short[]{ 
            18
        }),
        new QName("com.obvivia.asn1", "NumericString"),
        new QName("builtin", "NumericString"),
        0, null, null, NumericStringPAInfo.paInfo
    );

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
