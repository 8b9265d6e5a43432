/*
 * Represents a BIT STRING whose bytes live in a ByteStorage held by HugeBinaryString, with
 * mSignificantBits giving the bit length. Setters either take the length explicitly or derive it
 * from the storage size. equalTo streams both storages byte by byte and allows trailing zero bits
 * only when a type has named bits. clone carries the bit count over to the copy.
 */
package com.obvivia.asn1;

import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * The BIT STRING ASN.1 type for values that reside in external storage.
 */
public class HugeBitString extends HugeBinaryString implements Sizeable
{
	public HugeBitString()
	{
	}

	public HugeBitString( ByteStorage value )
	{
		// The super call and setValue both store the storage, and setValue also derives the bit
		// count, so a null value throws NullPointerException at getSize.
		super( value );
		setValue( value );
	}

	/**
	 * The explicit bit count is not checked against the storage size.
	 */
	public HugeBitString( ByteStorage value, int numBits )
	{
		super( value );
		setValue( value, numBits );
	}

	// ********************************************************************
	//	ByteStorage/numBits specific
	// ********************************************************************

	/**
	 * The number of significant bits in the bit string value.
	 */
	protected int mSignificantBits = 0;

	public final void setValue( ByteStorage value )
	{
		super.setValue( value );
		// The cast applies before the multiplication, so a 3-byte storage gives 3 * 8 = 24
		// significant bits.
		mSignificantBits = (int) value.getSize()*8;
	}

	public final void setValue( ByteStorage value, int signBits )
	{
		super.setValue( value );
		mSignificantBits = signBits;
	}

	public final int getSize()
	{
		return mSignificantBits;
	}

	// ********************************************************************
	//	abstractEqualTo/equalTo
	// ********************************************************************

	public boolean abstractEqualTo( AbstractData other )
	{
		return (equalTo( (HugeBitString) other ));
	}
	
	public final boolean equalTo( HugeBitString other )
	{
		boolean retVal = true;

		if (this == other)
			return true;

		if (other == null)
			return false;

		HugeBitString short1 = this, short2 = other;
		int len1 = this.getSize(), len2 = other.getSize();

		// Values of different lengths can only be equal when at least one type reports named bits;
		// getTypeInfo is not final, so a subclass's metadata decides this.
		if (len1 != len2) {
			BitStringInfo info1 = (BitStringInfo) this.getTypeInfo();
			BitStringInfo info2 = (BitStringInfo) other.getTypeInfo();

			if (!info1.hasNamedBits() && !info2.hasNamedBits())
				return false;

			// make short1 the shorter of the two
			if (len1 > len2) {
				short1 = other;
				short2 = this;
				int temp = len1;
				len1 = len2;
				len2 = temp;
			}
		}
		
		int diff = len2 - len1;
		
		ByteStorage byteStorage1 = short1.byteStorageValue();
		ByteStorage byteStorage2 = short2.byteStorageValue();

		// The same storage object, including null on both sides, counts as equal without reading
		// any bytes.
		if ( byteStorage1 == byteStorage2 ) return true;
		if ( byteStorage1 == null || byteStorage2 == null ) return false;
		InputStream inStream1 = null;
		InputStream inStream2 = null;

		try
		{
			inStream1 = byteStorage1.getReader();
			inStream2 = byteStorage2.getReader();

			// Example: len1 = 13 compares 1 whole byte and then the top 5 bits of the next byte.
			int bytesToCompare = len1/8;
			int extraBits = len1 % 8;
			
			for ( int i = 0; i < bytesToCompare; i++ )
			{
				if (inStream1.read() != inStream2.read())
					return false;
			}

			if ( extraBits != 0 )
			{
				int b1 = inStream1.read();
				int b2 = inStream2.read();
				// With 5 extra bits, the mask's low byte is 11111000, so only those 5 leading bits
				// are XOR-compared.
				int mask = -1 << (8 - extraBits);

				if (((b1 ^ b2) & mask) != 0)
					return false;

				if (diff > 0) {

					// Check the remaining bits in the extra byte.

					int remaining = 8 - extraBits;
					// Example: 3 unused bits and diff = 2. Shifting b2 right by 1 drops the bit
					// beyond the longer value's end, and the low 2 bits must then be zero.
					if (diff < remaining) {

						// Shift the byte right to remove the bits
						// past the end of the longer value.

						b2 = b2 >> (remaining - diff);
						remaining = diff;
					}

					if ((b2 & (~(-1 << remaining))) != 0)
						return false;

					diff -= remaining;
				}
			}

			// The bits the longer value has beyond the shorter one must all be zero

			if (diff > 0) {
				// Any bits of the longer value still unchecked come from later bytes of inStream2:
				// whole bytes must read 0, and a final partial byte must have zero leading bits.
				bytesToCompare = diff / 8;
				extraBits = diff % 8;

				for (int i = 0; i < bytesToCompare; i++)
					if (inStream2.read() != 0)
						return false;
				if ((extraBits != 0) && ((inStream2.read() & (-1 << (8 - extraBits))) != 0))
					return false;
			}
		}
		catch ( IOException e )
		{
			// A read failure makes the values compare unequal rather than throwing.
			return false;
		}
		finally
		{
			// Each stream is closed in its own try, so a failure closing the first still lets the
			// second close.
			try
			{
				if ( inStream1 != null ) inStream1.close();
			}
			catch ( IOException e ) { }
			try
			{
				if ( inStream2 != null ) inStream2.close();
			}
			catch ( IOException e ) { }
		}
		return retVal;
	}

	// ********************************************************************
	//	Utilities
	// ********************************************************************

	/**
	 * Clones this object.
	 */
	public Object clone()
	{
		HugeBitString retBS = (HugeBitString) super.clone();
		// The bit count is set on the copy next to the storage that HugeBinaryString.clone copied.
		retBS.mSignificantBits = mSignificantBits;
		return retBS;
	}

	/*------------------------------------------------------------------
	 * selectPrimitive
	 *------------------------------------------------------------------ */
	public Object selectPrimitive(AbstractDataVisitor visitor)
	{
		return (visitor.getPrimitive(this));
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
		return HugeBitString.c_typeinfo;
	}

	/**
	 * getBuiltinTypeInfo is final and always returns this instance, even when a subclass overrides
	 * getTypeInfo.
	 */
	private static final BitStringInfo c_typeinfo = new BitStringInfo( new Tags( new short[] { 3 } ), new QName("com.obvivia.asn1", "HugeBitString"), new QName("builtin", "BIT STRING"), 0, null, null, null );

}
