/*
 * Models a SET of three components as an array of values. The constructors and initComponents fill
 * that array, and createInstance builds an empty value for one field index. The shared SetInfo
 * lists the fields in declaration order, z [2], a [0], m [1], and its tag decoder maps each
 * context tag back to that order.
 */
package example;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IA5StringPAInfo;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;

/**
 * Trio ::= SET { z [2] INTEGER, a [0] BOOLEAN, m [1] IA5String OPTIONAL }, in the shape of
 * generated code; for the CXER test.
 */
public class Trio extends com.obvivia.asn1.Set {
	/**
	 * The three slots follow the field indices of c_typeinfo: 0 is z, 1 is a and 2 is m.
	 */
	public Trio() {
		mComponents = new AbstractData[3];
	}

	/**
	 * Every slot is filled, so m is present even though it is OPTIONAL; new Trio(7, true, "x")
	 * gives z 7, a true and m "x".
	 */
	public Trio(long z, boolean a, String m) {
		this();
		mComponents[0] = new INTEGER(z);
		mComponents[1] = new BOOLEAN(a);
		mComponents[2] = new IA5String(m);
	}

	/**
	 * Puts an empty value of the right type in each slot, index for index as createInstance does.
	 */
	public void initComponents() {
		mComponents[0] = new INTEGER();
		mComponents[1] = new BOOLEAN();
		mComponents[2] = new IA5String();
	}

	/**
	 * Indices follow declaration order, not tag order, so index 0 is z with tag [2]; any other
	 * index throws.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new INTEGER();
		case 1:
			return new BOOLEAN();
		case 2:
			return new IA5String();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	/**
	 * Returns the same SetInfo as getTypeInfo, so the static and per-instance lookups describe one
	 * layout.
	 */
	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/** The fields are not in the order of their tags (0x800); the tag decoder is. */
	private static final SetInfo c_typeinfo =
			new SetInfo(
				new Tags(new short[] { 17 }),
				new QName("example", "Trio"),
				new QName("Example", "Trio"),
				2 | 0x800,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) 0x8002 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null)), "z", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "BOOLEAN"), new QName("builtin", "BOOLEAN"), 2, null)), "a", 1, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new KMCStringInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "IA5String"), new QName("builtin", "IA5String"), 2, null, null, IA5StringPAInfo.paInfo)), "m", 2, 3, null) }),
				0,
				new TagDecoder(new TagDecoderElement[] {
					new TagDecoderElement((short) 0x8000, 1), new TagDecoderElement((short) 0x8001, 2), new TagDecoderElement((short) 0x8002, 0) }));
}
