/*
 * Describes a four-component sequence of a BMPString, a UTF8String, a BOOLEAN and a BIT STRING
 * with named bits a, b and c, the value that the trace tests run through each coder. The
 * components sit in a four-slot array in that order. initComponents fills every slot by calling
 * createInstance with the slot's index, so adding a component means growing the array in the
 * no-argument constructor and adding a case there. The metadata gives field i the tag built by
 * tag(i), and one tag decoder per field maps that tag back to index i.
 */
package trace;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.UTF8String;
import com.obvivia.metadata.BMPStringPAInfo;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.MemberListElement;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.VectorInfo;

/**
 * Kinds ::= SEQUENCE { bmp BMPString, u8 UTF8String, b BOOLEAN, bits BIT STRING { a(0), b(1), c(2) } }
 * (AUTOMATIC TAGS), in the shape of generated code; for the trace test.
 */
public class Kinds extends com.obvivia.asn1.Sequence {
	public Kinds() {
		mComponents = new AbstractData[4];
	}

	/**
	 * Wraps the primitive boolean in a BOOLEAN and stores the other three values as given, in
	 * field order.
	 */
	public Kinds(BMPString bmp, UTF8String u8, boolean b, BitString bits) {
		mComponents = new AbstractData[] { bmp, u8, new BOOLEAN(b), bits };
	}

	public void initComponents() {
		for (int i = 0; i < mComponents.length; i++)
			mComponents[i] = createInstance(i);
	}

	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new BMPString();
		case 1:
			return new UTF8String();
		case 2:
			return new BOOLEAN();
		case 3:
			return new BitString();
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

	/**
	 * Sets 0x8000 in the field number: tag(3) gives 0x8003, which the fourth tag decoder maps back
	 * to index 3, so field numbers, indexes and decoder entries must change together.
	 */
	private static Tags tag(int number) {
		return new Tags(new short[] { (short) (0x8000 | number) });
	}

	/**
	 * The field order here, the tag decoders below and createInstance must agree index for index;
	 * the bit string's member list names bit 0 a, bit 1 b and bit 2 c.
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("trace", "Kinds"),
				new QName("Trace", "Kinds"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new KMCStringInfo(tag(0), new QName("com.obvivia.asn1", "BMPString"), new QName("builtin", "BMPString"), 2, null, null, BMPStringPAInfo.paInfo)), "bmp", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new VectorInfo(tag(1), new QName("com.obvivia.asn1", "UTF8String"), new QName("builtin", "UTF8String"), 2, null, null)), "u8", 1, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(tag(2), new QName("com.obvivia.asn1", "BOOLEAN"), new QName("builtin", "BOOLEAN"), 2, null)), "b", 2, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new BitStringInfo(tag(3), new QName("com.obvivia.asn1", "BitString"), new QName("builtin", "BIT STRING"), 2, null, null,
						new MemberList(new MemberListElement[] { new MemberListElement("a", 0), new MemberListElement("b", 1), new MemberListElement("c", 2) }))), "bits", 3, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8002, 2) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8003, 3) }) }),
				0);
}
