package com.obvivia.asn1;

import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

import java.util.Enumeration;

/**
 * This class is the base class of all ASN.1 types that are declared as a SET OF type.
 * The elements are unordered: two values are equal when they hold equal elements the same
 * number of times, in any order.
 */
public abstract class SetOf extends AbstractContainer {
	/**
	 * @internal
	 */
	public Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/**
	 * @internal
	 */
	protected boolean doEqualTo(AbstractContainer aContainer) {
		if (this == aContainer)
			return (true);

		if (aContainer == null)
			return (false);

		int size = size();
		if (size != aContainer.size())
			return (false);

		// Each element of this value is paired with the first element of the other that is
		// equal to it and not paired yet. Null elements pair only with null elements.
		boolean[] paired = new boolean[size];
		for (Enumeration e1 = elements(); e1.hasMoreElements();) {
			AbstractData comp1 = (AbstractData) e1.nextElement();
			int i = 0;

			for (; i < size; i++) {
				if (paired[i])
					continue;

				AbstractData comp2 = aContainer.getElement(i);
				if ((comp1 == comp2) || ((comp1 != null) && (comp2 != null) && comp1.abstractEqualTo(comp2)))
					break;
			}

			if (i == size)
				return (false);

			paired[i] = true;
		}

		return (true);
	}

	/** The type descriptor of the built-in SET OF type. */
	private static final ContainerInfo c_typeinfo = new ContainerInfo(new Tags(new short[] { 17 }), new QName("com.obvivia.asn1", "SetOf"),
			new QName("builtin", "SET OF"), 0, null, null, null);

	/**
	 * Returns the type descriptor of the built-in SET OF type.
	 * @return The TypeInfo of SET OF.
	 */
	public TypeInfo getBuiltinTypeInfo() {
		return c_typeinfo;
	}
}
