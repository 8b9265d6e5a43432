package com.obvivia.asn1;

import java.util.Vector;

/**
 * SEQUENCE holding a list of unknown extensions as raw bytes, plus a relay ID. Entries may be
 * null, and this object deallocates the non-null ones.
 */
public abstract class HugeRelaySafeSequence extends Sequence implements
		HugeRelaySafe {
	// field for unknown extension
	protected Vector mUnknownExtensions = new Vector();

	// field for RelayID
	protected String mRelayID = null;

	protected HugeRelaySafeSequence() {
		// nothing to do
	}

	public final int numberOfUnknownExtensions() {
		return mUnknownExtensions.size();
	}

	public final void removeAllUnknownExtensions() {
		// delete each ByteStorage to avoid leak
		for (int i = 0; i < numberOfUnknownExtensions(); i++) {
			ByteStorage bs = getUnknownExtension(i);
			if (bs != null)
				bs.deallocate();
		}
		// remove the underlying vector
		mUnknownExtensions.removeAllElements();
	}

	// add unknown extension
	public final void addUnknownExtension(ByteStorage bs) {
		mUnknownExtensions.addElement(bs);
	}

	// get unknown extension
	public final ByteStorage getUnknownExtension(int index) {
		return (ByteStorage) mUnknownExtensions.elementAt(index);
	}

	// get RelayID
	public final String getRelayID() {
		return mRelayID;
	}

	// set RelayID
	public final void setRelayID(String id) {
		mRelayID = id;
	}

	public Object clone() {
		HugeRelaySafeSequence copy = (HugeRelaySafeSequence) super.clone();
		int sz = numberOfUnknownExtensions();
		// A fresh vector, so the copy never shares its extension list with this object.
		copy.mUnknownExtensions = new Vector(sz);
		copy.mRelayID = mRelayID;
		for (int i = 0; i < sz; i++) {
			ByteStorage origbs = (ByteStorage) mUnknownExtensions.elementAt(i);
			// Each non-null entry is copied so either object can deallocate its own. Nulls stay in
			// place so indices match the original.
			if (origbs != null) {
				copy.addUnknownExtension((ByteStorage) origbs.copy());
			} else {
				copy.addUnknownExtension(origbs);
			}
		}

		return copy;
	}

	/**
	 * Get the primitive value of this type
	 * 
	 * Description copied from class: AbstractData
	 */
	public final Object selectPrimitive(AbstractDataVisitor visitor) {
		return visitor.getPrimitive(this);
	}

	public void delete() {
		super.delete();

		mRelayID = null;
		if (mUnknownExtensions != null) {
			removeAllUnknownExtensions();
			mUnknownExtensions = null;
		}
	}
}
