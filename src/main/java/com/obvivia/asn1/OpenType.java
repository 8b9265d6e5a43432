package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * This class represents an ASN.1 open type (e.g. TYPE-IDENTIFIER.&Type)
 * whose encoded value is held in an array of bytes.
 */
public class OpenType extends AbstractOpenType {
	/**
	 * The encoded value of the open type, null if it is not held.
	 */
	protected byte[] mEncodedValue = null;

	/**
	 * Open types carry no universal tags, so the tags are null and the encoding options 0.
	 */
	private static final TypeInfo c_typeinfo = new TypeInfo(
			null, // universal tags not with open type
			new QName("com.obvivia.asn1", "OpenType"),
			new QName("builtin", "TYPE-IDENTIFIER.&Type"),
			0, // no encoding options
			null);

	/**
	 * Constructs an OpenType object holding no value.
	 */
	public OpenType() {
		super();
	}

	/**
	 * Constructs an OpenType object holding the specified decoded value.
	 * @param aDecodedValue The decoded value.
	 */
	public OpenType(AbstractData aDecodedValue) {
		super(aDecodedValue);
	}

	/**
	 * Returns the encoded value of this open type.
	 * @return the encoded value, or null if it is not held.
	 */
	public final byte[] getEncodedValue() {
		return (mEncodedValue);
	}

	/**
	 * Sets the encoded value of this open type. The decoded value is left as it is.
	 * @param aEncodedValue The encoded value.
	 */
	public final void setEncodedValue(byte[] aEncodedValue) {
		mEncodedValue = aEncodedValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public final InputStream getEncodedValueAsStream() {
		return ((mEncodedValue != null) ? new ByteArrayInputStream(mEncodedValue) : null);
	}

	/**
	 * @internal
	 */
	public final boolean abstractEqualTo(AbstractData aAbstractData) {
		return (equalTo((OpenType) aAbstractData));
	}

	/**
	 * Compares the decoded values if both are held, otherwise the encoded values.
	 * Two open types that hold no common form are not equal.
	 * @param aOpenType The open type to compare with.
	 * @return true if the two open types are equal.
	 */
	public final boolean equalTo(OpenType aOpenType) {
		if (this == aOpenType)
			return (true);

		if (aOpenType == null)
			return (false);

		if ((mDecodedValue != null) && (aOpenType.mDecodedValue != null)) {
			try {
				return (mDecodedValue.abstractEqualTo(aOpenType.mDecodedValue));
			} catch (ClassCastException e) {
				// Decoded values of different types are not equal.
				return (false);
			}
		}

		if ((mEncodedValue != null) && (aOpenType.mEncodedValue != null))
			return (java.util.Arrays.equals(mEncodedValue, aOpenType.mEncodedValue));

		return (false);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		OpenType result = (OpenType) super.clone();

		// super.clone shares both forms, so each is replaced by a copy.
		if (mEncodedValue != null)
			result.mEncodedValue = mEncodedValue.clone();

		if (mDecodedValue != null)
			result.mDecodedValue = (AbstractData) mDecodedValue.clone();

		return (result);
	}

	/**
	 * @internal
	 */
	public Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/**
	 * @internal
	 */
	public TypeInfo getTypeInfo() {
		return (c_typeinfo);
	}

	/**
	 * @internal
	 */
	public static TypeInfo getStaticTypeInfo() {
		return (c_typeinfo);
	}

	/**
	 * @internal
	 */
	public final TypeInfo getBuiltinTypeInfo() {
		return (c_typeinfo);
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		super.delete();
		mEncodedValue = null;
	}
}
