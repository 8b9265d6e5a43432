/*
 * Describes a two-component sequence in which the first component picks the actual type of the
 * second: slot 0 holds an integer id and slot 1 an OpenType value. Both are tied to MSG's object
 * set. The id field is restricted to column 0 of the set. The value field takes column 1 of the
 * object whose id equals field 0 of this type, so id 1 selects INTEGER and id 2 selects Point.
 * Because both constraints read MSG.Msgs.c_set, loading this class's metadata first builds that
 * set.
 */
package open;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.OpenType;
import com.obvivia.metadata.ComponentRelation;
import com.obvivia.metadata.ComponentRelationConstraint;
import com.obvivia.metadata.ComponentRelations;
import com.obvivia.metadata.FieldInfoRef;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TableConstraint;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;

/**
 * Wrapper ::= SEQUENCE { id MSG.&amp;id ({Msgs}), value MSG.&amp;Type ({Msgs}{@id}) }
 * (AUTOMATIC TAGS), in the shape of generated code.
 */
public class Wrapper extends com.obvivia.asn1.Sequence {
	public Wrapper() {
		mComponents = new AbstractData[2];
	}

	/**
	 * Stores the given OpenType as it is; the id passed must be the one whose object in MSG's set
	 * names the type that the value holds.
	 */
	public Wrapper(long id, OpenType value) {
		mComponents = new AbstractData[2];
		mComponents[0] = new INTEGER(id);
		mComponents[1] = value;
	}

	public void initComponents() {
		mComponents[0] = new INTEGER();
		mComponents[1] = new OpenType();
	}

	/**
	 * Index 0 is id and index 1 is value, in the same order as c_typeinfo and its tag decoders;
	 * any other index throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new INTEGER();
		case 1:
			return new OpenType();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	/**
	 * Casting a null slot yields null, so this answers null until decoding or initComponents fills
	 * slot 1.
	 */
	public OpenType getValue() {
		return (OpenType) mComponents[1];
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/** value: &amp;Type (column 1) of the object of Msgs whose &amp;id (column 0) is field 0. */
	private static final ComponentRelationConstraint c_relation =
			new ComponentRelationConstraint(
				new TableConstraint(MSG.Msgs.c_set, 1),
				new ComponentRelations(new ComponentRelation[] { new ComponentRelation(0, new FieldInfoRef(new QName("open", "Wrapper"), 0), 0) }));

	/**
	 * A new scope (0x200) for the component relation; id is referenced (0x10) by the open type
	 * (0x100).
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("open", "Wrapper"),
				new QName("Open", "Wrapper"),
				2 | 0x200,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, new TableConstraint(MSG.Msgs.c_set, 0), null, null)), "id", 0, 2 | 0x10 | 0x100, null),
					new SequenceFieldInfo(new TypeInfoRef(new OpenTypeInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "OpenType"), new QName("builtin", "MSG.&Type"), 0, c_relation, c_relation)), "value", 1, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }) }),
				0);
}
