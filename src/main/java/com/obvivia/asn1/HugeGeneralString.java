package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
 * ASN.1 Huge GeneralString type.
 */
public class HugeGeneralString extends HugeString 
{
    /**
     * Universal tag 27 is the ASN.1 GeneralString tag; encoding options are 0.
     */
    private static final VectorInfo c_typeinfo = new VectorInfo(
           new Tags(new short[]{
                27,
            }), 
           new QName("com.obvivia.asn1", "HugeGeneralString"),
           new QName("builtin", "GeneralString"),
           0,
           null,
           null
       );
    
    /**
     * Constructs a new HugeGeneralString without a value.
     */
    public HugeGeneralString() 
    {
    }

    /**
     * Wraps the given CharStorage as the string contents.
     */
    public HugeGeneralString(CharStorage value) 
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
