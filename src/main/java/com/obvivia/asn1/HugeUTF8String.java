package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
ASN.1 UTF8String type backed by character storage.

@see HugeUTF8String16
*/
public class HugeUTF8String extends HugeString {
    public HugeUTF8String(){}
    public HugeUTF8String(CharStorage value){super(value);}

    /** This constant object is the cached type descriptor for THIS type */    
    private static final VectorInfo c_typeinfo = new VectorInfo(
        new Tags(new short[]{12}),//BUILTIN TAGS
        new QName("com.obvivia.asn1", "HugeUTF8String"),
        new QName("builtin", "UTF8String"), 0, null, null
    );
    /**
     * Returns the shared static descriptor with universal tag 12. Subclasses may override this,
     * while getBuiltinTypeInfo is final and always returns it.
     */
    public TypeInfo getTypeInfo(){return c_typeinfo;}

    /** 
    Get the static type descriptor for THIS type
    */
    public static TypeInfo getStaticTypeInfo(){return c_typeinfo;}

    public final TypeInfo getBuiltinTypeInfo(){return c_typeinfo;}
}
