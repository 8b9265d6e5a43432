package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
ASN.1 UTF8String type backed by 16-bit character storage.
*/
public class HugeUTF8String16 extends HugeRestrictedString {
    public HugeUTF8String16(){}
    /**
     * Same effect as the superclass constructor taking a value: the storage is kept as given.
     */
    public HugeUTF8String16(CharStorage value){super.setValue(value);}

    /** This constant object is the cached type descriptor for THIS type */    
    private static final VectorInfo c_typeinfo = new VectorInfo(
        new Tags(new short[]{12}),//BUILTIN TAGS
        new QName("com.obvivia.asn1", "HugeUTF8String16"),
        new QName("builtin", "UTF8String"), 0, null, null
    );

    /**
     Get the primitive value of this type

     Description copied from class: AbstractData
    */
    public final Object selectPrimitive(AbstractDataVisitor visitor) {
        // Dispatches to the visitor overload for HugeUTF8String16.
        return visitor.getPrimitive(this);
    }

    /**
     * Same tag 12 and built-in name as HugeUTF8String, so both describe the ASN.1 UTF8String type.
     * Only the Java type name differs.
     */
    public TypeInfo getTypeInfo(){return c_typeinfo;}

    /** 
    Get the static type descriptor for THIS type
    */
    public static TypeInfo getStaticTypeInfo(){return c_typeinfo;}

    public final TypeInfo getBuiltinTypeInfo(){return c_typeinfo;}
}
