package com.obvivia.asn1;

import com.obvivia.metadata.DeferredComponentInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayInputStream;

/**
 * Component of a SET, SEQUENCE, SET OF or SEQUENCE OF whose value is kept
 * encoded by the decoder, and decoded or encoded on request with a given coder.
 */
public class DeferredComponent extends OpenType {
	/**
	 * Open types carry no universal tags, so the tags are null and the encoding options 0.
	 */
	private static final TypeInfo c_typeinfo = new DeferredComponentInfo(
			null, // universal tags not with open type
			new QName("com.obvivia.asn1", "DeferredComponent"),
			new QName("builtin", "TYPE-IDENTIFIER.&Type"),
			0, // no encoding options
			null,
			null);

	/**
	 * Constructs a DeferredComponent object holding no value.
	 */
	public DeferredComponent() {
		super();
	}

	/**
	 * Constructs a DeferredComponent object holding the specified decoded value.
	 * @param aDecodedValue The decoded value.
	 */
	public DeferredComponent(AbstractData aDecodedValue) {
		super(aDecodedValue);
	}

	/**
	 * Decodes the encoded value with the given coder and stores the
	 * result as the decoded value.
	 * @param aDecoder The coder to decode with.
	 * @param aTemplateInstance An instance of the type of the value.
	 */
	public final void decode(Coder aDecoder, AbstractData aTemplateInstance)
			throws DecodeNotSupportedException, DecodeFailedException {
		setDecodedValue(aDecoder.decode(new ByteArrayInputStream(mEncodedValue), aTemplateInstance));
	}

	/**
	 * @internal
	 */
	public final Object selectPrimitive(AbstractDataVisitor aVisitor) {
		return (aVisitor.getPrimitive(this));
	}

	/**
	 * @internal
	 */
	public TypeInfo getTypeInfo() {
		return (c_typeinfo);
	}

	/**
	 * @internal
	 */
	public static TypeInfo getStaticTypeInfo() {
		return (c_typeinfo);
	}
}
