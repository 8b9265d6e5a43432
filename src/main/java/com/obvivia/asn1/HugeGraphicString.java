package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
 * ASN.1 Huge GraphicString type.
 */
public class HugeGraphicString extends HugeString
{
    /**
     * Universal tag 25 is the ASN.1 GraphicString tag; encoding options are 0.
     */
    private static final VectorInfo c_typeinfo =
        new VectorInfo(
            new Tags(new short[]{
                25,
            }),
            new QName(
                "com.obvivia.asn1", "HugeGraphicString"),
            new QName(
                "builtin", "GraphicString"),
            0,
            null,
            null
        );


    /**
     * Constructs a new HugeGraphicString without a value.
     */
    public HugeGraphicString()
    {
    }

    /**
     * Wraps the given CharStorage as the string contents.
     */
    public HugeGraphicString(CharStorage value) 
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
