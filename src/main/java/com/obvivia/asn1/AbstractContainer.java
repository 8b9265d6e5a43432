package com.obvivia.asn1;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the building block class of all container classes like SEQUENCE OF, SET OF, strings, (other than 
 * restricted character strings), etc.  The member data is a Vector of AbstractData objects.
 */
public abstract class AbstractContainer extends AbstractData implements Sizeable {
	/**
	 * Elements may be null; equality and clone both allow for that.
	 */
	private Vector mElements = new Vector();

	/**
	 * Constructs an AbstractContainer object.
	 */
	protected AbstractContainer() {
	}

	/**
	 * Constructs an AbstractContainer object from an array of AbstractData objects.
	 * @param aData An array of AbstractData objects.
	 * @see #addElement
	 */
	protected AbstractContainer(AbstractData[] aData) {
		// A null array gives an empty container. Elements are stored by reference, not cloned.
		int tmp = (aData != null) ? aData.length : 0;

		for (int i = 0; i < tmp; i++)
			mElements.addElement(aData[i]);
	}

	/**
	 * @internal 
	 */
	public abstract AbstractData createInstance();

	/**
	 * Add an object to the container.
	 * @param aAbstractData The AbstractData object to add.
	 */
	public void addElement(AbstractData aAbstractData) {
		mElements.addElement(aAbstractData);
	}

	/**
	 * Set or replace an object at the specified index of the container.
	 * @param aAbstractData The new object to insert into the container at the specified index.
	 * @param anIndex The index at which to insert <code>aAbstractData</code> into the <code>Vector</code>.
	 */
	public void setElement(AbstractData aAbstractData, int anIndex) {
		mElements.setElementAt(aAbstractData, anIndex);
	}

	/**
	 * Get the object at the specified index.
	 * @param index The index of the object to retrieve from the container.
	 * @return The object contained within the container at the specified index.
	 */
	public AbstractData getElement(int index) {
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return ((AbstractData) (mElements.elementAt(index)));
	}

	/**
	 * Insert an object to the container at the specified index and shift
	 * all subsequent elements down.
	 * @param aAbstractData The new object to insert into the container at the specified index.
	 * @param anIndex The index at which to insert <code>aAbstractData</code> into the <code>Vector</code>.
	 * @see #addElement
	 */
	public void insertElement(AbstractData aAbstractData, int anIndex) {
		mElements.insertElementAt(aAbstractData, anIndex);
	}

	/**
	 * Remove the object associated with the object 
	 * @param aAbstractData The object to remove.
	 * @see #remove
	 */
	public void removeElement(AbstractData aAbstractData) {
		mElements.removeElement(aAbstractData);
	}

	/**
	 * Remove then object at the specified index.
	 * @param anIndex The index of the object to remove from the container.
	 * @see #removeAllElements
	 * @see #removeElement
	 */
	public void remove(int anIndex) {
		mElements.removeElementAt(anIndex);
	}

	/**
	 * Remove all objects from the container.
	 * @see #remove
	 * @see #removeElement
	 */
	public void removeAllElements() {
		mElements.removeAllElements();
	}

	/**
	 * Returns the number of objects in the container.
	 */
	public final int size() {
		return (mElements.size());
	}

	/**
	 * Returns the number of objects in the container.
	 * @return The number of objects in the container; same as the public method <code>size()</code>.
	 */
	public final int getSize() {
		return (mElements.size());
	}

	/**
	 * Enumerate through the component objects of this container.
	 * @return An enumeration of the component objects of this container.
	 */
	public final Enumeration elements() {
		return (mElements.elements());
	}

	/**
	 * @internal 
	 */
	public final boolean abstractEqualTo(AbstractData aAbstractData) {
		return (doEqualTo((AbstractContainer) aAbstractData));
	}

	/**
	 * @internal 
	 */
	protected boolean doEqualTo(AbstractContainer aContainer) {
		if (this == aContainer)
			return (true);

		if (aContainer == null)
			return (false);

		// Comparison with a SetOf is handed to the SetOf, so its own rule applies whichever
		// operand comes first.
		if (aContainer instanceof SetOf)
			return (((SetOf) aContainer).doEqualTo(this));

		Enumeration e1 = elements();
		Enumeration e2 = aContainer.elements();
		int size = aContainer.size();

		// Sizes are checked first so e2 cannot run out while e1 still has elements.
		if (size() != size)
			return (false);

		AbstractData comp1 = null, comp2 = null;
		while (e1.hasMoreElements()) {
			comp1 = (AbstractData) e1.nextElement();
			comp2 = (AbstractData) e2.nextElement();

			if (comp1 == comp2)
				continue;

			if ((comp1 == null) || (comp2 == null) || (!comp1.abstractEqualTo(comp2)))
				return (false);
		}

		return (true);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		AbstractContainer cont = (AbstractContainer) super.clone();

		int size = mElements.size();
		// A new Vector is required because super.clone leaves the copy sharing this one. Each
		// element is cloned.
		cont.mElements = new Vector(size);

		for (int i = 0; i < size; i++) {
			AbstractData data = (AbstractData) (mElements.elementAt(i));
			cont.addElement((data == null) ? null : (AbstractData) (data.clone()));
		}
		return (cont);
	}

	/**
	 * @internal
	 */
	protected static final AbstractData[] convertToDeferred(AbstractData[] defs) {
		AbstractData[] comps = new AbstractData[defs.length];

		for (int i = 0; i < comps.length; i++)
			comps[i] = new DeferredComponent(defs[i]);

		return (comps);
	}

	/**
	 * @internal
	 */
	protected static final AbstractData[] convertToHugeDeferred(AbstractData[] defs) {
		// The array's runtime type is HugeDeferredComponent[], so storing any other AbstractData
		// in the returned array throws ArrayStoreException.
		HugeDeferredComponent[] comps = new HugeDeferredComponent[defs.length];

		for (int i = 0; i < comps.length; i++)
			comps[i] = new HugeDeferredComponent(defs[i]);

		return (comps);
	}

	/**
	 * @internal
	 */
	protected final void removeDeferredElement(AbstractData decodedValue) {
		// Only the first match is removed. Every element must be an AbstractOpenType or a
		// ClassCastException is thrown. A null value matches by reference, any other value by
		// equals.
		int tmp = getSize();

		if (decodedValue == null) {
			for (int i = 0; i < tmp; i++) {
				if (((AbstractOpenType) getElement(i)).getDecodedValue() == decodedValue) {
					remove(i);
					return;
				}
			}
		}

		else {
			for (int i = 0; i < tmp; i++) {
				if (decodedValue.equals(((AbstractOpenType) getElement(i)).getDecodedValue())) {
					remove(i);
					return;
				}
			}
		}
	}

	/**
	 * @internal
	 */
	protected final void removeHugeDeferredElement(AbstractData decodedValue) {
		removeDeferredElement(decodedValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete() {
		// Elements are deleted before the Vector is dropped. The null check makes a second delete
		// do nothing.
		if (mElements != null) {
			for (int i = 0, tmp = mElements.size(); i < tmp; i++) {
				AbstractData elem = (AbstractData) (mElements.elementAt(i));
				if (elem != null)
					elem.delete();
			}

			mElements.removeAllElements();
			mElements = null;
		}
	}
}
