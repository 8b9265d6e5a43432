package com.obvivia.asn1;

import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * This class is the base class of all ASN.1 types that are declared as a SEQUENCE OF type.
 * The elements are kept in order.
 */
public abstract class SequenceOf extends AbstractContainer {
	/**
	 * Constructs an empty SequenceOf object.
	 */
	protected SequenceOf() {
		super();
	}

	/**
	 * Constructs a SequenceOf object from an array of elements.
	 * @param aData An array of AbstractData objects.
	 */
	protected SequenceOf(AbstractData[] aData) {
		super(aData);
	}

	/**
	 * @internal
	 */
	public Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/** The type descriptor of the built-in SEQUENCE OF type. */
	private static final ContainerInfo c_typeinfo = new ContainerInfo(new Tags(new short[] { 16 }), new QName("com.obvivia.asn1", "SequenceOf"),
			new QName("builtin", "SEQUENCE OF"), 0, null, null, null);

	/**
	 * Returns the type descriptor of the built-in SEQUENCE OF type.
	 * @return The TypeInfo of SEQUENCE OF.
	 */
	public TypeInfo getBuiltinTypeInfo() {
		return c_typeinfo;
	}
}
