/*
 * Describes a two-integer sequence whose components sit in a two-slot array, x at index 0 and y at
 * index 1. A value is either built whole with the two-long constructor, or created empty and then
 * filled slot by slot through createInstance or all at once through initComponents. The static
 * metadata lists the fields in the same order and gives x the tag 0x8000 and y 0x8001. Its tag
 * decoders map each of those tags back to the same index, so a component found by its tag lands in
 * the matching slot.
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
 * Point ::= SEQUENCE { x INTEGER, y INTEGER } (AUTOMATIC TAGS), in the shape of generated code:
 * the value that the open type, the contained values and the deferred component carry.
 */
public class Point extends com.obvivia.asn1.Sequence {
	/**
	 * Leaves both slots null; a decoder or initComponents must fill them before the value is read.
	 */
	public Point() {
		mComponents = new AbstractData[2];
	}

	public Point(long x, long y) {
		mComponents = new AbstractData[2];
		mComponents[0] = new INTEGER(x);
		mComponents[1] = new INTEGER(y);
	}

	public void initComponents() {
		mComponents[0] = new INTEGER();
		mComponents[1] = new INTEGER();
	}

	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
		case 1:
			return new INTEGER();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("open", "Point"),
				new QName("Open", "Point"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null)), "x", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null)), "y", 1, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }) }),
				0);
}
