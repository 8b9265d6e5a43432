/*
 * Models a three-component SEQUENCE as a generated class would: a slot array of three INTEGER
 * components, plus one shared SequenceInfo built at class load that the codecs read for tags,
 * field flags and decoding. The integer helper gives each field the tag 0x8000 plus its position.
 * The TagDecoders map 0x8000, 0x8001 and 0x8002 back to indexes 0, 1 and 2, so a decoded tag lands
 * in the matching slot.
 */
package example;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.INTEGER;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;

/**
 * Bracket ::= SEQUENCE { a INTEGER, ..., [[ b INTEGER, c INTEGER OPTIONAL ]] } (AUTOMATIC TAGS),
 * in the shape of generated code; for the BER and XER tests.
 */
public class Bracket extends com.obvivia.asn1.Sequence {
	public Bracket() {
		mComponents = new AbstractData[3];
	}

	/**
	 * Fills a and b only, leaving c unset in its slot.
	 */
	public Bracket(long a, long b) {
		this();
		mComponents[0] = new INTEGER(a);
		mComponents[1] = new INTEGER(b);
	}

	public void initComponents() {
		mComponents[0] = new INTEGER();
		mComponents[1] = new INTEGER();
		mComponents[2] = new INTEGER();
	}

	/**
	 * Each index from 0 to 2 gets a fresh INTEGER; any other index lies outside the three fields
	 * and throws.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
		case 1:
		case 2:
			return new INTEGER();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	/**
	 * Returns the same object as getTypeInfo, so class-level and instance lookups agree.
	 */
	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	private static TypeInfoRef integer(int tag) {
		return new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) (0x8000 | tag) }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null));
	}

	/** Extensible (4); b and c are extension additions (8) of one version bracket (0x80), c OPTIONAL (1). */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("example", "Bracket"),
				new QName("Example", "Bracket"),
				2 | 4,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(integer(0), "a", 0, 2, null),
					new SequenceFieldInfo(integer(1), "b", 1, 2 | 8 | 0x80, null),
					new SequenceFieldInfo(integer(2), "c", 2, 2 | 1 | 8 | 0x80, null) }),
				2,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8002, 2) }) }),
				0);
}
