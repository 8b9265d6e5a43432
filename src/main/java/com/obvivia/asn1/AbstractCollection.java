package com.obvivia.asn1;

import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is the root of all ASN.1 constructed classes.
 */
public abstract class AbstractCollection extends AbstractData {
	/**
	 * Constructs an AbstractCollection object.
	 */
	protected AbstractCollection() {
		super();
	}

	/**
	 * @internal 
	 */
	public abstract void initComponents();

	/**
	 * @internal 
	 */
	public AbstractData createInstance(int index) {
		try {
			// A field's slot index and its field id can differ. If the slot at index is not field
			// id index or is removed, the loop scans forward for a field with that id that is not
			// removed. If none is found, the last field checked is used.
			Fields fields = ((CollectionInfo) getTypeInfo()).getFields();
			FieldInfo info = fields.getFieldInfo(index);

			if ((index != info.getFieldId()) || info.isRemoved()) {
				int max = fields.count();
				for (int i = index + 1; i < max; i++) {
					info = fields.getFieldInfo(i);
					if ((index == info.getFieldId()) && (!info.isRemoved()))
						break;
				}
			}

			return (AbstractData) (info.getTypeInfo().createInstance());
		} catch (Exception e) {
			// Any failure, including a missing field, surfaces as InternalError.
			throw new InternalError("AbstractCollection.createInstance(): " + e);
		}
	}

	/**
	 * Get the object at the specified index of <code>this</code> AbstractCollection.
	 * 
	 * @param index with range of 0 to <code>this.numComponents()</code>
	 * 
	 * @return object contained at the specified index
	 */
	public final AbstractData getComponent(int index) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return (mComponents[index]);
	}

	/**
	 * Enumerate through the components of this AbstractCollection.
	 * 
	 * @return enumeration of <code>this</code> AbstractCollection components.
	 */
	public final Enumeration enumeratedComponents() {
		Vector tempVector = new Vector(mComponents.length);
		for (int i = 0; i < mComponents.length; i++)
			tempVector.addElement(mComponents[i]);

		return (tempVector.elements());
	}

	/**
	 * Determine if the object is present at the specified index of <code>this</code>
	 * AbstractCollection.
	 * 
	 * @param index with range of 0 to <code>numComponents()</code>
	 * 
	 * @return boolean result
	 * @see #setComponentPresent
	 * @see #setComponentAbsent
	 */
	public final boolean componentIsPresent(int index) {
		// An empty array reports absent for any index. A nonempty array still throws for an index
		// out of range.
		return ((mComponents.length == 0) ? false : (mComponents[index] != null));
	}

	/**
	 * Set the object at the specified index.
	 * 
	 * @param aObject The object to set at the specified index.
	 * @param index with range of 0 to <code>this.numComponents()</code>
	 */
	public final void setComponent(AbstractData aObject, int index) {
		mComponents[index] = aObject;
	}

	/**
	 * Mark an object at the specified index as present. 
	 * No operation is performed.
	 * @param index with range of 0 to <code>.numComponents()</code>
	 *
	 * @see #componentIsPresent
	 * @see #setComponentAbsent
	 */
	public final void setComponentPresent(int index) {
	}

	/**
	 * Marks the object at the specified index as present and sets the value
	 * of the component to the specified object.
	 *
	 * @param aObject The object to set at the specified index.
	 * @param index with range of 0 to this.numComponents()
	 *
	 * @see #componentIsPresent
	 * @see #setComponentAbsent
	 */
	public final void setComponentPresent(AbstractData aObject, int index) {
		setComponent(aObject, index);
	}

	/**
	 * Mark a(n) object absent at the specified index.
	 * 
	 * @param index with range of 0 to <code>numComponents()</code>
	 * 
	 * @see #componentIsPresent
	 * @see #setComponentPresent
	 */
	public final void setComponentAbsent(int index) {
		mComponents[index] = null;
	}

	/**
	 * @internal 
	 */
	protected final int numComponents() {
		return (mComponents.length);
	}

	/**
	 * @internal 
	 */
	public final boolean abstractEqualTo(AbstractData aAbstractData) {
		return (doEqualTo((AbstractCollection) aAbstractData));
	}

	/**
	 * @internal 
	 */
	protected boolean doEqualTo(AbstractCollection aCollection) {
		if (this == aCollection)
			return (true);

		if (aCollection == null)
			return (false);

		// Comparison with a Set is handed to the Set, so its own rule applies whichever operand
		// comes first.
		if (aCollection instanceof Set)
			return (((Set) aCollection).doEqualTo(this));

		CollectionInfo info1, info2;
		int count;
		Fields fields1, fields2;
		FieldInfo fInfo1 = null, fInfo2 = null;
		AbstractData comp1 = null, comp2 = null;
		// The component counts must match before any metadata is read. count is then reused for
		// the number of fields.
		if ((count = numComponents()) != aCollection.numComponents())
			return (false);

		try {
			info1 = (CollectionInfo) getTypeInfo();
			info2 = (CollectionInfo) aCollection.getTypeInfo();
		} catch (MetadataException e) {
			return (false);
		}

		fields1 = info1.getFields();
		fields2 = info2.getFields();
		try {
			count = fields1.count();
		} catch (MetadataException e) {
			return (false);
		}

		// The loop walks field metadata rather than slots. A field removed on both sides is
		// skipped; removed on one side only, the values are unequal. Components are fetched by
		// field id.
		for (int i = 0; i < count; i++) {
			try {
				fInfo1 = fields1.getFieldInfo(i);
				fInfo2 = fields2.getFieldInfo(i);

				boolean isRemoved1 = fInfo1.isRemoved();
				boolean isRemoved2 = fInfo2.isRemoved();

				if (isRemoved1 && isRemoved2)
					continue;

				if (isRemoved1 ^ isRemoved2)
					return (false);

			} catch (MetadataException e) {
				return (false);
			}

			comp1 = getComponent(fInfo1.getFieldId());
			comp2 = aCollection.getComponent(fInfo2.getFieldId());

			if (comp1 == comp2)
				continue;

			// Absent components with a default value compare as that default.
			if ((comp1 == null) && fInfo1.hasDefault()) {
				comp1 = fInfo1.getDefaultValue();

				if (fInfo1.isDeferred())
					comp1 = new DeferredComponent(comp1);
			}

			if ((comp2 == null) && fInfo2.hasDefault()) {
				comp2 = fInfo2.getDefaultValue();

				if (fInfo2.isDeferred())
					comp2 = new DeferredComponent(comp2);
			}

			// An absent component without a default equals only another absent one.
			if ((comp1 == null) || (comp2 == null) || (!comp1.abstractEqualTo(comp2)))
				return (false);
		}

		return (true); // success
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		AbstractCollection coll = (AbstractCollection) super.clone();

		// A new array is required because super.clone shares the old one. Components are cloned
		// and null slots stay null.
		coll.mComponents = new AbstractData[mComponents.length];
		for (int i = 0; i < mComponents.length; i++) {
			if (mComponents[i] != null)
				coll.mComponents[i] = (AbstractData) (mComponents[i]).clone();
		}

		return (coll);
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		// The null check makes a second delete do nothing; other methods will throw after delete.
		if (mComponents != null) {
			for (int i = 0; i < mComponents.length; i++) {
				if (mComponents[i] != null) {
					((AbstractData) mComponents[i]).delete();
					mComponents[i] = null;
				}
			}
			mComponents = null;
		}
	}

	/**
	 * @internal
	 */
	protected AbstractData[] mComponents;
}
