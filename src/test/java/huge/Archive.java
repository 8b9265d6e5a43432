/*
 * Describes Archive, a SEQUENCE of a name, a blob and a set of integers, whose blob and set are
 * the storage-backed HugeOctetString and HugeSetOf rather than in-memory values. The static
 * SequenceInfo gives the fields context tags [0] to [2], and its TagDecoders map each tag back to
 * field index 0 to 2. createInstance and initComponents build the matching empty component for
 * each index. The nested Nums type is the SET OF INTEGER, and one of its constructors takes an
 * ObjectStorage that already holds the elements.
 */
package huge;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.asn1.HugeSetOf;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ObjectStorage;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IA5StringPAInfo;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.KMCStringInfo;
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
 * Archive ::= SEQUENCE { name IA5String, blob OCTET STRING --<ValueInFile>--,
 *   nums SET OF INTEGER --<ValueInFile>-- } (AUTOMATIC TAGS), in the shape of generated code.
 */
public class Archive extends com.obvivia.asn1.Sequence {
	/**
	 * The type of the nums component: SET OF INTEGER, held in storage.
	 */
	public static class Nums extends HugeSetOf {
		/**
		 * An empty set, with no storage passed in.
		 */
		public Nums() {
		}

		/**
		 * The storage is passed unchanged to HugeSetOf. Its objects should be INTEGERs, the type
		 * that createInstance builds.
		 */
		public Nums(ObjectStorage elements) {
			super(elements);
		}

		public AbstractData createInstance() {
			return new INTEGER();
		}

		public TypeInfo getTypeInfo() {
			return c_typeinfo;
		}

		public static TypeInfo getStaticTypeInfo() {
			return c_typeinfo;
		}

		/**
		 * Tag 0x8002 is context tag [2], the nums field's tag in the Archive decoders. Each
		 * element keeps the universal INTEGER tag 2.
		 */
		private static final ContainerInfo c_typeinfo =
				new ContainerInfo(
					new Tags(new short[] { (short) 0x8002 }),
					new QName("huge", "Archive$Nums"),
					new QName("builtin", "SET OF"),
					2,
					null,
					null,
					new TypeInfoRef(new IntegerInfo(new Tags(new short[] { 2 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, null, null, null)));
	}

	public Archive() {
		mComponents = new AbstractData[3];
	}

	/**
	 * Takes the three components as they are, with no copy and no null check.
	 */
	public Archive(IA5String name, HugeOctetString blob, Nums nums) {
		mComponents = new AbstractData[3];
		mComponents[0] = name;
		mComponents[1] = blob;
		mComponents[2] = nums;
	}

	public void initComponents() {
		mComponents[0] = new IA5String();
		mComponents[1] = new HugeOctetString();
		mComponents[2] = new Nums();
	}

	/**
	 * Indices 0, 1 and 2 follow the field order name, blob, nums. Any other index throws
	 * InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new IA5String();
		case 1:
			return new HugeOctetString();
		case 2:
			return new Nums();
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
				new QName("huge", "Archive"),
				new QName("Huge", "Archive"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new KMCStringInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "IA5String"), new QName("builtin", "IA5String"), 2, null, null, IA5StringPAInfo.paInfo)), "name", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new VectorInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "HugeOctetString"), new QName("builtin", "OCTET STRING"), 2, null, null)), "blob", 1, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new QName("huge", "Archive$Nums")), "nums", 2, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8002, 2) }) }),
				0);
}
