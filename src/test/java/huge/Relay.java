/*
 * Describes Relay, a two-field SEQUENCE held in storage, to the coder library through one static
 * SequenceInfo whose flags mark it extensible. As a HugeRelaySafeSequence, it can also carry
 * extension additions that have no field here. The data field is an octet string that contains a
 * Point. The body field keeps a Point's encoding until it is decoded on request. Both sit in
 * mComponents, data at index 0 and body at index 1, and getData and getBody cast them back.
 */
package huge;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.asn1.HugeDeferredComponent;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.DeferredComponentInfo;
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
 * Relay ::= SEQUENCE { data OCTET STRING (CONTAINING Point) --<ValueInFile>--,
 *   body Point --<DeferDecoding, ValueInFile>--, ... } (AUTOMATIC TAGS) as its first version
 * knows it, relay-safe with its unknown extensions in storage, in the shape of generated code.
 */
public class Relay extends com.obvivia.asn1.HugeRelaySafeSequence {
	public Relay() {
		mComponents = new AbstractData[2];
	}

	/**
	 * Stores both components unchecked. The parameter types match the casts in getData and
	 * getBody.
	 */
	public Relay(HugeContainingOctetString data, HugeDeferredComponent body) {
		mComponents = new AbstractData[2];
		mComponents[0] = data;
		mComponents[1] = body;
	}

	public void initComponents() {
		mComponents[0] = new HugeContainingOctetString();
		mComponents[1] = new HugeDeferredComponent();
	}

	/**
	 * Only the two known fields have an index. Any other index throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new HugeContainingOctetString();
		case 1:
			return new HugeDeferredComponent();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	/**
	 * The cast holds when slot 0 was filled by the constructor, initComponents or
	 * createInstance(0).
	 */
	public HugeContainingOctetString getData() {
		return (HugeContainingOctetString) mComponents[0];
	}

	/**
	 * Same rule as getData, for slot 1.
	 */
	public HugeDeferredComponent getBody() {
		return (HugeDeferredComponent) mComponents[1];
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/** Extensible (4); body is deferred (field flag 0x20), [1] IMPLICIT (0x400). */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("huge", "Relay"),
				new QName("Huge", "Relay"),
				2 | 4,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new ContainingOctetStringInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "HugeContainingOctetString"), new QName("builtin", "OCTET STRING"), 2, null, null, new TypeInfoRef(new QName("open", "Point")), null)), "data", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new DeferredComponentInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "HugeDeferredComponent"), new QName("Open", "Point"), 0x400, null, new TypeInfoRef(new QName("open", "Point")))), "body", 1, 2 | 0x20, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }) }),
				0);
}
