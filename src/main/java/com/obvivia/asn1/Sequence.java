package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * This class is the base class of all ASN.1 types that are declared as a SEQUENCE type.
 * A subclass allocates one component slot per field of its type and gives typed accessors
 * to them (see {@link External}).
 */
public abstract class Sequence extends AbstractCollection {
	/**
	 * Constructs a Sequence object.
	 */
	protected Sequence() {
		super();
	}

	/**
	 * @internal
	 */
	public Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/** The type descriptor of the built-in SEQUENCE type. */
	private static final SequenceInfo c_typeinfo = new SequenceInfo(new Tags(new short[] { 16 }), new QName("com.obvivia.asn1", "Sequence"),
			new QName("builtin", "SEQUENCE"), 0, null, null, 0, null, 0);

	/**
	 * Returns the type descriptor of the built-in SEQUENCE type.
	 * @return The TypeInfo of SEQUENCE.
	 */
	public TypeInfo getBuiltinTypeInfo() {
		return c_typeinfo;
	}
}
