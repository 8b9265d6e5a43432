package com.obvivia.asn1;

/**
 * Base class for the ASN.1 binary string types whose values reside in
 * external storage.
 */
public abstract class HugeBinaryString extends AbstractData
{
	protected HugeBinaryString()
	{
	}

	protected HugeBinaryString( ByteStorage value )
	{
		mValue = value;
	}
	
	// ********************************************************************
	//	Value
	// ********************************************************************

	protected ByteStorage mValue = null;

	/**
	 * Sets the byte storage that holds the value.
	 *  
	 * @param value the new value
	 */
	public void setValue( ByteStorage value )
	{
		mValue = value;
	}

	/**
	 * Return a reference to the byte storage that holds the value.
	 */
	public final ByteStorage byteStorageValue()
	{
		return mValue;
	}

	// ********************************************************************
	//	Utilities
	// ********************************************************************

	public Object clone()
	{
		// The storage is copied, so the clone and the original never share a ByteStorage. A null
		// value stays null.
		HugeBinaryString cloned = (HugeBinaryString) super.clone();
		if ( mValue != null )
			cloned.mValue = (ByteStorage) mValue.copy();
		else
			cloned.mValue = null;
		
		return (cloned);
	}
	
	public void delete()
	{
		// A second call does nothing, because the field is nulled after deallocation.
		if ( mValue != null )
		{
			mValue.deallocate();
			mValue = null;
		}
	}
}
