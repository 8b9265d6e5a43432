/*
 * Represents a BMPString whose characters sit in a CharStorage managed by HugeRestrictedString.
 * Visitor dispatch and type metadata are supplied here, and all three type-info accessors return
 * one shared static KMCStringInfo.
 */
package com.obvivia.asn1;

import com.obvivia.metadata.BMPStringPAInfo;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * The BMPString ASN.1 type for values large enough to warrant external
 * storage.
 */
public class HugeBMPString extends HugeRestrictedString 
{
	public HugeBMPString()
	{
	}

	public HugeBMPString( CharStorage value )
	{
		// Hands the storage to the inherited setter; null is passed through unchecked.
		super.setValue( value );
	}
	
	/*------------------------------------------------------------------
	 * selectPrimitive
	 *------------------------------------------------------------------ */
	public final Object selectPrimitive( AbstractDataVisitor visitor )
	{
		return visitor.getPrimitive( this );
	}

	// ************************************
	// Static Type Information
	// ************************************

	public TypeInfo getTypeInfo()
	{
		return c_typeinfo;
	}
	public static TypeInfo getStaticTypeInfo()
	{
		return c_typeinfo;
	}

	public final TypeInfo getBuiltinTypeInfo()
	{
		return HugeBMPString.c_typeinfo;
	}

	/**
	 * The Java name is HugeBMPString, while the built-in name recorded here is BMPString.
	 */
	private static final KMCStringInfo c_typeinfo = new KMCStringInfo( new Tags( new short[] { 30 } ), new QName("com.obvivia.asn1", "HugeBMPString"), new QName("builtin", "BMPString"), 0, null, null, BMPStringPAInfo.paInfo );

}
