package com.obvivia.asn1;

import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.NumericStringPAInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * ASN.1 Huge NumericString type.
 */
public class HugeNumericString extends HugeString
{
    /**
     * Universal tag 18 is the ASN.1 NumericString tag. KMCStringInfo also carries
     * NumericStringPAInfo.paInfo.
     */
    private static final KMCStringInfo c_typeinfo =
        new KMCStringInfo(
            new Tags(new short[]{
              18,
            }), 
            new QName(
                "com.obvivia.asn1", "HugeNumericString"),
            new QName(
                "builtin", "NumericString"),
            0,
            null,
            null,
            // KMCStringInfo
            NumericStringPAInfo.paInfo
        );
    
    /**
     * Constructs a new HugeNumericString without a value.
     */
    public HugeNumericString()
    {
    }

    /**
     * Wraps the given CharStorage as the string contents.
     */
    public HugeNumericString(CharStorage value) 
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
