package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;

/**
 * ASN.1 VideotexString type backed by character storage.
 */
public class HugeVideotexString extends HugeString {
	public HugeVideotexString() {
	}

	public HugeVideotexString(CharStorage value) {
		super(value);
	}

	/** This constant object is the cached type descriptor for THIS type */
	private static final VectorInfo c_typeinfo = new VectorInfo(new Tags(
			new short[] { 21 }), // BUILTIN
			// TAGS
			new QName("com.obvivia.asn1",
					"HugeVideotexString"), new QName(
					"builtin", "VideotexString"), 0, null, null);

	/**
	 * Returns the shared static descriptor with universal tag 21. Subclasses may override this,
	 * while getBuiltinTypeInfo is final and always returns it.
	 */
	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	/**
	 * Get the static type descriptor for THIS type
	 * 
	 */
	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	public final TypeInfo getBuiltinTypeInfo() {
		return c_typeinfo;
	}
}
