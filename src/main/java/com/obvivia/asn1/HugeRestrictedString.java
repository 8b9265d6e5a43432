package com.obvivia.asn1;

import java.io.IOException;
import java.io.Reader;

public abstract class HugeRestrictedString extends AbstractData implements
		Sizeable {
	protected CharStorage mValue = null;

	protected HugeRestrictedString() {
		// nothing to do
	}

	protected HugeRestrictedString(CharStorage value) {
		mValue = value;
	}

	public int getSize() {
		// No storage counts as size 0, and the long size is narrowed to int.
		return mValue == null ? 0 : (int) mValue.getSize();
	}

	/**
	 * The previous storage is replaced without being deallocated.
	 */
	public void setValue(CharStorage value) {
		mValue = value;
	}

	public CharStorage charStorageValue() {
		return mValue;
	}

	/**
	 * Generic equality to support collection classes
	 * 
	 * Description copied from class: AbstractData
	 */
	public boolean abstractEqualTo(AbstractData other) {
		// An argument that is not a HugeRestrictedString throws ClassCastException.
		return equalTo((HugeRestrictedString) other);
	}

	/**
	 * Deep equality of two HugeRestrictedString objects.
	 * 
	 * Description copied from class: AbstractData
	 */
	public boolean equalTo(HugeRestrictedString other) {
		// Reflexive test
		if (this == other)
			return true;

		if (other == null)
			return false;

		CharStorage otherStorage = other.charStorageValue();

		// Same storage instance, or both null
		if (mValue == otherStorage)
			return true;

		if (mValue == null || otherStorage == null)
			return false;

		// Get and compare sizes as an early filter
		final long mySize = mValue.getSize();

		if (mySize != otherStorage.getSize())
			return false;

		Reader thisReader = null;
		Reader otherReader = null;
		try {
			thisReader = mValue.getReader();
			otherReader = otherStorage.getReader();

			for (long i = 0; i < mySize; ++i) {
				if (thisReader.read() != otherReader.read())
					return false;
			}
		} catch (IOException ix) {
			// A read failure counts as not equal.
			return false;
		} finally {
			// Each reader is closed in its own try, so a failure closing the first still closes
			// the second. Close errors are ignored because the result is already known.
			try {
				if (thisReader != null)
					thisReader.close();
			} catch (IOException e) {
			}
			try {
				if (otherReader != null)
					otherReader.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	public void delete() {
		if (mValue != null) {
			mValue.deallocate();
			mValue = null;
		}
	}
}
