package com.obvivia.asn1;

import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VisibleStringPAInfo;

/**
ASN.1 VisibleString type backed by character storage.
*/
public class HugeVisibleString extends HugeString {
    public HugeVisibleString(){}
    public HugeVisibleString(CharStorage value){super(value);}

    /** This constant object is the cached type descriptor for THIS type */    
    private static final KMCStringInfo c_typeinfo = new KMCStringInfo(
        new Tags(new short[]{26}),//BUILTIN TAGS
        new QName("com.obvivia.asn1", "HugeVisibleString"),
        new QName("builtin", "VisibleString"), 0, null, null,
        VisibleStringPAInfo.paInfo
    );
    /**
     * The descriptor has tag 26. Unlike the other string types here, it is a KMCStringInfo
     * carrying VisibleStringPAInfo.paInfo. getBuiltinTypeInfo is final.
     */
    public TypeInfo getTypeInfo(){return c_typeinfo;}

    /** 
    Get the static type descriptor for THIS type
    */
    public static TypeInfo getStaticTypeInfo(){return c_typeinfo;}

    public final TypeInfo getBuiltinTypeInfo(){return c_typeinfo;}
}
