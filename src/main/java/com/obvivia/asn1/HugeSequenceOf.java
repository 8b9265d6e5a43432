package com.obvivia.asn1;

import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * SEQUENCE OF whose elements are held in an ObjectStorage.
 */
public abstract class HugeSequenceOf extends HugeContainer {
	/**
	 * Constructor used to maintain control over storage.
	 * 
	 */
	protected HugeSequenceOf() {
	}

	/**
	 * Constructor used to maintain control over storage.
	 * 
	 */
	protected HugeSequenceOf(ObjectStorage elements) {
		super(elements);
	}

	/**
	 * Deep equality of two collection objects
	 * 
	 * @param other
	 *            the object to compare to this object.
	 * @return <code>true</code> if the <code>other</code> object has same
	 *         values.
	 */
	public final boolean equalTo(HugeSequenceOf other) {
		// Typed to HugeSequenceOf, so a HugeSetOf cannot be passed to this overload.
		return super.doEqualTo(other);
	}

	/**
	 * Get the primitive value of this type
	 * 
	 * Description copied from class: AbstractData
	 */
	public final Object selectPrimitive(AbstractDataVisitor visitor) {
		return visitor.getPrimitive(this);
	}

	/** This constant object is the cached type descriptor for THIS type */
	private static final ContainerInfo c_typeinfo = new ContainerInfo(new Tags(
			new short[] { 16 }), new QName(
			"com.obvivia.asn1", "HugeSequenceOf"), new QName(
			"builtin", "SEQUENCE OF"), 0, null, null, null);

	/**
	 * The shared descriptor uses universal tag 16, the same tag as SEQUENCE. This method is final
	 * so subclasses keep the built-in descriptor.
	 */
	public final TypeInfo getBuiltinTypeInfo() {
		return c_typeinfo;
	}
}
