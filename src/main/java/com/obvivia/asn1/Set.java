package com.obvivia.asn1;

import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/**
 * This class is the base class of all ASN.1 types that are declared as a SET type.
 * A subclass allocates one component slot per field of its type and gives typed accessors
 * to them, as for a SEQUENCE. The components of a SET are unordered, so two values are
 * compared field by field by name, wherever the fields stand in their type's field list.
 */
public abstract class Set extends AbstractCollection {
	/**
	 * Constructs a Set object.
	 */
	protected Set() {
		super();
	}

	/**
	 * @internal
	 */
	public Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/**
	 * @internal
	 */
	protected boolean doEqualTo(AbstractCollection aCollection) {
		if (this == aCollection)
			return (true);

		// A SET value never equals a value of a SEQUENCE type.
		if (!(aCollection instanceof Set))
			return (false);

		if (numComponents() != aCollection.numComponents())
			return (false);

		Fields fields1, fields2;
		int count1, count2;
		try {
			fields1 = ((CollectionInfo) getTypeInfo()).getFields();
			fields2 = ((CollectionInfo) aCollection.getTypeInfo()).getFields();
			count1 = fields1.count();
			count2 = fields2.count();

			// Both sides must have the same fields, removed fields left aside; each field of this
			// value is then looked up by name on the other side.
			if (countPresentFields(fields1, count1) != countPresentFields(fields2, count2))
				return (false);

			for (int i = 0; i < count1; i++) {
				FieldInfo fInfo1 = fields1.getFieldInfo(i);
				if (fInfo1.isRemoved())
					continue;

				FieldInfo fInfo2 = null;
				for (int j = 0; (fInfo2 == null) && (j < count2); j++) {
					FieldInfo info = fields2.getFieldInfo(j);
					if (!info.isRemoved() && info.getFieldName().equals(fInfo1.getFieldName()))
						fInfo2 = info;
				}

				if ((fInfo2 == null)
						|| !equalComponents(fInfo1, getComponent(fInfo1.getFieldId()),
								fInfo2, aCollection.getComponent(fInfo2.getFieldId())))
					return (false);
			}
		} catch (MetadataException e) {
			return (false);
		}

		return (true);
	}

	/**
	 * Returns the number of fields that are not removed.
	 */
	private static int countPresentFields(Fields fields, int count) throws MetadataException {
		int present = 0;

		for (int i = 0; i < count; i++) {
			if (!fields.getFieldInfo(i).isRemoved())
				present++;
		}

		return (present);
	}

	/**
	 * Compares two components of the same field. An absent component with a default value
	 * compares as that default; an absent component without one equals only another absent one.
	 */
	private static boolean equalComponents(FieldInfo fInfo1, AbstractData comp1, FieldInfo fInfo2,
			AbstractData comp2) {
		if (comp1 == comp2)
			return (true);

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

		return ((comp1 != null) && (comp2 != null) && comp1.abstractEqualTo(comp2));
	}

	/** The type descriptor of the built-in SET type. */
	private static final SetInfo c_typeinfo = new SetInfo(new Tags(new short[] { 17 }), new QName("com.obvivia.asn1", "Set"),
			new QName("builtin", "SET"), 0, null, null, 0, null);

	/**
	 * Returns the type descriptor of the built-in SET type.
	 * @return The TypeInfo of SET.
	 */
	public TypeInfo getBuiltinTypeInfo() {
		return c_typeinfo;
	}
}
