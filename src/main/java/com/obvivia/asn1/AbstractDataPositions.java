package com.obvivia.asn1;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Mapping of Positions to AbstractData objects or AbstractData's parents
 * and indices.
 **/
public class AbstractDataPositions {
	/**
	 * Keys built from parent and index, used when a component has no unique position of its own.
	 */
	protected HashMap mParentIndexMap = new HashMap();
	/**
	 * The map compares keys by reference, because AbstractData.equals compares values and every
	 * AbstractData hashes to 0.
	 */
	protected IdentityHashMap mReferenceMap = new IdentityHashMap();

	public AbstractDataPositions() {}

	static class Key {
		private AbstractData mComponent;
		private AbstractData mParent;
		private int mIndex;

		Key(AbstractData ad, AbstractData parent, int index) {
			mComponent = ad;
			mParent = parent;
			mIndex = index;
		}

		public boolean equals(Object aKey) {
			// An argument that is not a Key throws ClassCastException, and null throws
			// NullPointerException.
			return equalTo((Key) aKey);
		}

		public boolean equalTo(Key aKey) {
			if ((mComponent == aKey.mComponent) && (mParent == aKey.mParent) && (mIndex == aKey.mIndex))
				return true;
			else
				return false;
		}

		public int hashCode() {
			// Identity hashes agree with the reference comparison in equalTo.
			int hashCode = mIndex;
			if (mParent != null)
				hashCode += System.identityHashCode(mParent);

			if (mComponent != null)
				hashCode += System.identityHashCode(mComponent);

			return hashCode;
		}
	}

	/**
	 * Add the component of AbstractData with the Position. 
	 *
	 * @param component of the ASN.1 data.
	 * @param aPosition the position of the data.
	 **/
	public void put(Object aComponent, Position aPosition) {
		// A component added more than once has no unique position.
		if (mReferenceMap.containsKey(aComponent))
			mReferenceMap.put(aComponent, null);
		else
			mReferenceMap.put(aComponent, aPosition);
	}

	/**
	 * Gets the Position of the component of ASN.1 data.
	 *
	 * @param aComponent instance of the ASN.1 data, <code>component</code> 
	 * is only used to get the position using key.
	 *
	 * @return the Position of the data.
	 **/
	public Position get(Object aComponent) {
		return (Position) mReferenceMap.get(aComponent);
	}

	/**
	 * Add the component of AbstractData with the Position. 
	 *
	 * In case of parent never changes (in most of the case, AddressOfParent
	 * can be a hint to get unique key).
	 *
	 * @param component instance of the ASN.1 data.
	 * @param aAddressOfParent address of the parent, it's only used to get the 
	 * position using key. If we can guarantee that <code>componet<code> is
	 * unique, in other words, same <code>componet<code> always has same 
	 * parent, it is safe to set <code>componet<code> as key.
	 * @param aIndex is index at the parent
	 * @param position of the data.
	 *
	 **/
	public void put(AbstractData component, AbstractData aAddressOfParent, int index, Position aPosition) {
		// A component put a second time maps to null in the reference map, so lookups fall back to
		// this parent-and-index key.
		put(component, aPosition);
		mParentIndexMap.put(new Key(component, aAddressOfParent, index), aPosition);
	}

	public Position get(AbstractData component, AbstractData aAddressOfParent, int index) {
		Position position = null;
		position = get(component);

		// A unique reference match is used first. The parent-and-index key is used only when that
		// gives null.
		if (position != null)
			return position;
		else
			return (Position) mParentIndexMap.get(new Key(component, aAddressOfParent, index));
	}
}
