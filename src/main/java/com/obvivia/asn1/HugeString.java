package com.obvivia.asn1;

/**
 * Base class of the ASN.1 character string types whose values reside in
 * external storage (HugeIA5String, HugeVisibleString, HugeUTF8String, ...),
 * which the visitors handle together; HugeBMPString and HugeUTF8String16 have
 * visitor methods of their own. Each subclass supplies the type information
 * of its type.
 */
public abstract class HugeString extends HugeRestrictedString
{
	protected HugeString()
	{
	}

	/**
	 * Wraps the given CharStorage as the string contents.
	 */
	protected HugeString( CharStorage value )
	{
		super( value );
	}

	/*------------------------------------------------------------------
	 * selectPrimitive
	 *------------------------------------------------------------------ */
	public Object selectPrimitive( AbstractDataVisitor visitor )
	{
		return visitor.getPrimitive( this );
	}
}
