package com.obvivia.asn1;

import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.PrintableStringPAInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * ASN.1 PrintableString type.
 */
public class HugePrintableString extends HugeString
{
    /**
     * Universal tag 19 is the ASN.1 PrintableString tag. KMCStringInfo also carries
     * PrintableStringPAInfo.paInfo.
     */
    private static final KMCStringInfo c_typeinfo = 
        new KMCStringInfo(
            new Tags(new short[]{
              19,
            }), 
            new QName(
                "com.obvivia.asn1", "HugePrintableString"),
            new QName(
                "builtin", "PrintableString"),
            0,
            null,
            null,
            // KMCStringInfo
            PrintableStringPAInfo.paInfo
        );


    
    /**
     * Constructs a new HugePrintableString without a value.
     */
    public HugePrintableString()
    {
    }

    /**
     * Wraps the given CharStorage as the string contents.
     */
    public HugePrintableString(CharStorage value) 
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
