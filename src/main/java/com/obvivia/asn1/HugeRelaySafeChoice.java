/*
 * ASN.1 CHOICE base that carries one raw unknown-extension buffer and a relay ID alongside the
 * chosen value. The buffer is deallocated when a new value is chosen or the object is deleted, and
 * clone gives the copy its own buffer through copy().
 */
package com.obvivia.asn1;

public abstract class HugeRelaySafeChoice extends Choice {
	// field for unknown extension
	private ByteStorage mUnknownExtension = null;

	// field for RelayID
	private String mRelayID = null;

	protected HugeRelaySafeChoice() {
		// nothing to do
	}

	protected HugeRelaySafeChoice(AbstractData chosenValue) {
		super(chosenValue);
	}

	protected HugeRelaySafeChoice(AbstractData chosenValue, int chosenId) {
		super(chosenValue, chosenId);
	}

	public final void setChosenValue(AbstractData chosenValue) {
		super.setChosenValue(chosenValue);

		// Choosing a new value deallocates and drops any stored extension, but keeps the relay ID.
		if (mUnknownExtension != null) {
			mUnknownExtension.deallocate();
			mUnknownExtension = null;
		}
	}

	// get unknown extension
	public final ByteStorage getUnknownExtension() {
		return mUnknownExtension;
	}

	// add unknown extension
	public final void addUnknownExtension(ByteStorage unknown, String relayID) {
		// Overwrites both fields at once; passing null for both clears them, as clone does.
		mUnknownExtension = unknown;
		mRelayID = relayID;
	}

	// get RelayID
	public final String getRelayID() {
		return mRelayID;
	}

	public Object clone() {
		HugeRelaySafeChoice copy = (HugeRelaySafeChoice) super.clone();

		// copy the unknown extension if present
		if (mUnknownExtension != null) {
			// The extension is duplicated with copy() and keeps the same relay ID; with no
			// extension, both fields of the clone are set to null.
			copy.addUnknownExtension((ByteStorage) mUnknownExtension.copy(),
					mRelayID);
		} else {
			// add null unknown extension
			copy.addUnknownExtension(null, null);
		}

		return copy;
	}

	public final Object selectPrimitive(AbstractDataVisitor visitor) {
		return visitor.getPrimitive(this);
	}

	public void delete() {
		super.delete();

		// Runs after the superclass deletion and releases the extension buffer as well.
		mRelayID = null;

		if (mUnknownExtension != null) {
			mUnknownExtension.deallocate();
			mUnknownExtension = null;
		}
	}
}
