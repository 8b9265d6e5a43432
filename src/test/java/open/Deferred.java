/*
 * Describes Deferred, a three-field SEQUENCE whose middle component is a DeferredComponent of
 * Point, to the coder library through a static SequenceInfo. head and tail are BOOLEANs; body
 * keeps Point's encoding, as the type info marks it deferred. Positions 0, 1 and 2 agree across
 * mComponents, createInstance, the Fields list and the TagDecoders, which map context tags [0],
 * [1] and [2] back to those positions. Changing the order in one place means changing it in every
 * place.
 */
package open;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.DeferredComponent;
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
 * Deferred ::= SEQUENCE { head BOOLEAN, body Point --<DeferDecoding>--, tail BOOLEAN }
 * (AUTOMATIC TAGS), in the shape of generated code.
 */
public class Deferred extends com.obvivia.asn1.Sequence {
	/**
	 * Three empty slots, filled later by initComponents or by decoding.
	 */
	public Deferred() {
		mComponents = new AbstractData[3];
	}

	/**
	 * head and tail are wrapped in new BOOLEAN values, and body is kept as given, not copied.
	 */
	public Deferred(boolean head, DeferredComponent body, boolean tail) {
		mComponents = new AbstractData[3];
		mComponents[0] = new BOOLEAN(head);
		mComponents[1] = body;
		mComponents[2] = new BOOLEAN(tail);
	}

	public void initComponents() {
		mComponents[0] = new BOOLEAN();
		mComponents[1] = new DeferredComponent();
		mComponents[2] = new BOOLEAN();
	}

	/**
	 * Indices 0 and 2 share the BOOLEAN case because head and tail have the same type. Any other
	 * index throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
		case 2:
			return new BOOLEAN();
		case 1:
			return new DeferredComponent();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	/**
	 * The cast holds when slot 1 was filled by the constructor, initComponents or
	 * createInstance(1).
	 */
	public DeferredComponent getBody() {
		return (DeferredComponent) mComponents[1];
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/**
	 * body is a deferred component (field flag 0x20) of Point, tagged [1] IMPLICIT (0x400): its
	 * kept encoding carries the tag of Point again.
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("open", "Deferred"),
				new QName("Open", "Deferred"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "BOOLEAN"), new QName("builtin", "BOOLEAN"), 2, null)), "head", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new DeferredComponentInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "DeferredComponent"), new QName("Open", "Point"), 0x400, null, new TypeInfoRef(new QName("open", "Point")))), "body", 1, 2 | 0x20, null),
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8002 }), new QName("com.obvivia.asn1", "BOOLEAN"), new QName("builtin", "BOOLEAN"), 2, null)), "tail", 2, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8002, 2) }) }),
				0);
}
