/*
 * Describes Holder, a SEQUENCE whose two components each carry an encoded Point, one in an octet
 * string and one in a bit string. The static SequenceInfo ties field 0, data, to
 * ContainingOctetString and context tag [0], and field 1, bits, to ContainingBitString and tag
 * [1]. createInstance, initComponents and the two getters use the same indices. Only data names
 * its own rules, EncodedByPERUnaligned.rules; the bits field's info passes null there.
 */
package open;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ContainingBitString;
import com.obvivia.asn1.ContainingOctetString;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.EncodedByPERUnaligned;
import com.obvivia.metadata.Fields;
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
 * Holder ::= SEQUENCE {
 *   data OCTET STRING (CONTAINING Point ENCODED BY
 *          { joint-iso-itu-t asn1(1) packed-encoding(3) basic(0) unaligned(1) }),
 *   bits BIT STRING (CONTAINING Point) } (AUTOMATIC TAGS), in the shape of generated code.
 */
public class Holder extends com.obvivia.asn1.Sequence {
	/**
	 * Two empty slots, filled later by initComponents or by decoding.
	 */
	public Holder() {
		mComponents = new AbstractData[2];
	}

	/**
	 * Stores both components as given, without a copy or null check.
	 */
	public Holder(ContainingOctetString data, ContainingBitString bits) {
		mComponents = new AbstractData[2];
		mComponents[0] = data;
		mComponents[1] = bits;
	}

	public void initComponents() {
		mComponents[0] = new ContainingOctetString();
		mComponents[1] = new ContainingBitString();
	}

	/**
	 * Index 0 is data and index 1 is bits. Any other index throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new ContainingOctetString();
		case 1:
			return new ContainingBitString();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	/**
	 * The cast holds when slot 0 was filled by the constructor, initComponents or
	 * createInstance(0).
	 */
	public ContainingOctetString getData() {
		return (ContainingOctetString) mComponents[0];
	}

	/**
	 * Same rule as getData, for slot 1.
	 */
	public ContainingBitString getBits() {
		return (ContainingBitString) mComponents[1];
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
				new QName("open", "Holder"),
				new QName("Open", "Holder"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new ContainingOctetStringInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "ContainingOctetString"), new QName("builtin", "OCTET STRING"), 2, null, null, new TypeInfoRef(new QName("open", "Point")), EncodedByPERUnaligned.rules)), "data", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new ContainingBitStringInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "ContainingBitString"), new QName("builtin", "BIT STRING"), 2, null, null, null, new TypeInfoRef(new QName("open", "Point")), null)), "bits", 1, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }) }),
				0);
}
