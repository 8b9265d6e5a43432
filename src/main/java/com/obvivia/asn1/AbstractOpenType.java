package com.obvivia.asn1;

import java.io.InputStream;

/**
 * This class is the base class of the ASN.1 open types (e.g. TYPE-IDENTIFIER.&Type).
 * An open type holds its value in decoded form, in encoded form, or in both; the subclass
 * keeps the encoded form.
 *
 * @see OpenType
 * @see HugeOpenType
 */
public abstract class AbstractOpenType extends AbstractData {
	/**
	 * The decoded value, null if it is not held.
	 */
	protected AbstractData mDecodedValue = null;

	/**
	 * Constructs an AbstractOpenType object holding no value.
	 */
	protected AbstractOpenType() {
		super();
	}

	/**
	 * Constructs an AbstractOpenType object holding the specified decoded value.
	 * @param aDecodedValue The decoded value.
	 */
	protected AbstractOpenType(AbstractData aDecodedValue) {
		super();
		mDecodedValue = aDecodedValue;
	}

	/**
	 * Returns the decoded value of this open type.
	 * @return the decoded value, or null if it is not held.
	 */
	public final AbstractData getDecodedValue() {
		return (mDecodedValue);
	}

	/**
	 * Sets the decoded value of this open type. The encoded value is left as it is.
	 * @param aDecodedValue The decoded value.
	 */
	public final void setDecodedValue(AbstractData aDecodedValue) {
		mDecodedValue = aDecodedValue;
	}

	/**
	 * Returns a new stream over the encoded value of this open type, which the caller
	 * closes.
	 * @return the stream, or null if no encoded value is held.
	 */
	public abstract InputStream getEncodedValueAsStream();

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		if (mDecodedValue != null) {
			mDecodedValue.delete();
			mDecodedValue = null;
		}
	}
}
