/*
 * Describes the first version of an extensible sequence with one integer component, a, held in
 * slot 0 of a one-slot array. The metadata marks the type extensible and lists only a, with one
 * tag decoder that maps a's tag 0x8000 to index 0. getA reads that slot as a long.
 */
package open;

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
 * V ::= SEQUENCE { a INTEGER, ... } (AUTOMATIC TAGS) as its first version knows it, relay-safe,
 * in the shape of generated code. A later version adds b BOOLEAN, c IA5String OPTIONAL.
 */
public class V1 extends com.obvivia.asn1.RelaySafeSequence {
	public V1() {
		mComponents = new AbstractData[1];
	}

	public void initComponents() {
		mComponents[0] = new INTEGER();
	}

	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new INTEGER();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	/**
	 * The cast of slot 0 to INTEGER makes this throw NullPointerException if it is called before
	 * decoding or initComponents fills the slot.
	 */
	public long getA() {
		return ((INTEGER) mComponents[0]).longValue();
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/** Extensible (4), with no known extension additions. */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("open", "V1"),
				new QName("Open", "V"),
				2 | 4,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null)), "a", 0, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }) }),
				0);
}
