package com.obvivia.asn1;

import com.obvivia.metadata.IA5StringPAInfo;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * ASN.1 IA5String type.
 */
public class HugeIA5String extends HugeString
{
    /**
     * Universal tag 22 is the ASN.1 IA5String tag. KMCStringInfo also carries
     * IA5StringPAInfo.paInfo.
     */
    private static final KMCStringInfo c_typeinfo = 
        new KMCStringInfo(
            new Tags(new short[]{
              22,
            }), 
            new QName(
                "com.obvivia.asn1", "HugeIA5String"),
            new QName(
                "builtin", "IA5String"),
            0,
            null,
            null,
            // KMCStringInfo
            IA5StringPAInfo.paInfo
        );

    
    /**
     * Constructs a new HugeIA5String without a value.
     */
    public HugeIA5String()
    {
    }

    /**
     * Wraps the given CharStorage as the string contents.
     */
    public HugeIA5String(CharStorage value)
    {
        super(value);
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
    final public TypeInfo getBuiltinTypeInfo()
    {
        // Returns the same info as getTypeInfo().
        return c_typeinfo;
    }

}
