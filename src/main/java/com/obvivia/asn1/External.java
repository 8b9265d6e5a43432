/*
 * Holds an EXTERNAL value as a four-slot component array inherited from Sequence: slot 0
 * direct-reference, 1 indirect-reference, 2 data-value-descriptor, 3 encoding. The nested Encoding
 * choice holds one of three alternatives behind a numeric flag. Setters write slots directly and
 * getters cast them back out. The has/delete methods for the first three slots go through
 * componentIsPresent and setComponentAbsent. The camelCase and underscore-named accessors read and
 * write the same slots, so they can be mixed freely. createInstance, initComponents and the static
 * SequenceInfo all follow the same slot order.
 */
package com.obvivia.asn1;

import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.FieldInfo;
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
import com.obvivia.metadata.VectorInfo;

/**
 * The EXTERNAL built-in ASN.1 type, a SEQUENCE of direct-reference,
 * indirect-reference, data-value-descriptor and encoding.
 */
public class External extends com.obvivia.asn1.Sequence {
	/**
	 * Each chosen-flag value is one more than the alternative's field index in c_typeinfo:
	 * single-ASN1-type is flag 1 and field 0, octet-aligned is flag 2 and field 1, arbitrary is
	 * flag 3 and field 2.
	 */
	public static class Encoding extends com.obvivia.asn1.Choice {
		public Encoding() {
		}

		/**
		 * Being private, this wrapping constructor can only be reached from code inside External.
		 */
		private Encoding(AbstractData comp) {
			super(comp);
		}

		/* ***** components ***** */

		public AbstractData createInstance(int index) {
			// The switch is keyed on chosen-flag values 1 to 3, not field indices, so
			// createInstance(2) returns an empty OctetString. Index 0 or any other unmatched value
			// returns null, whereas External.createInstance throws instead.
			switch (index) {
			case single_ASN1_type_chosen:
				return new OpenType();
			case octet_aligned_chosen:
				return new OctetString();
			case arbitrary_chosen:
				return new BitString();
			default:
				return null;
			}
		}

		public static Encoding createWithSingleASN1Type(OpenType comp) {
			Encoding choice = new Encoding();
			choice.setSingleASN1Type(comp);
			return choice;
		}

		public static Encoding createWithOctetAligned(OctetString comp) {
			Encoding choice = new Encoding();
			choice.setOctetAligned(comp);
			return choice;
		}

		public static Encoding createWithArbitrary(BitString comp) {
			Encoding choice = new Encoding();
			choice.setArbitrary(comp);
			return choice;
		}

		/**
		 * Builds exactly what createWithArbitrary builds; both store the value and then flag 3.
		 */
		public static Encoding createEncodingWithArbitrary(BitString comp) {
			Encoding choice = new Encoding();
			choice.setArbitrary(comp);
			return choice;
		}

		/* ***** single-ASN1-type ***** */

		public static final short singleASN1Type_Chosen = 1;

		/**
		 * Each int constant equals the short constant above it and the flag its setter stores.
		 * Changing one number means changing both constants.
		 */
		public static final int single_ASN1_type_chosen = 1;

		/**
		 * The value is stored before the flag. The parameter type is the only check that the value
		 * matches the alternative, so the has* methods depend solely on the flag.
		 */
		public void setSingleASN1Type(OpenType comp) {
			setChosenValue(comp);
			setChosenFlag(single_ASN1_type_chosen);
		}

		public boolean hasSingleASN1Type() {
			return (mChosenFlag == single_ASN1_type_chosen);
		}

		/* ***** octet-aligned ***** */

		public static final short octetAligned_Chosen = 2;

		public static final int octet_aligned_chosen = 2;

		public void setOctetAligned(OctetString comp) {
			setChosenValue(comp);
			setChosenFlag(octet_aligned_chosen);
		}

		public boolean hasOctetAligned() {
			return (mChosenFlag == octet_aligned_chosen);
		}

		/* ***** arbitrary ***** */

		public static final short arbitrary_Chosen = 3;

		public static final int arbitrary_chosen = 3;

		public void setArbitrary(BitString comp) {
			setChosenValue(comp);
			setChosenFlag(arbitrary_chosen);
		}

		public boolean hasArbitrary() {
			return (mChosenFlag == arbitrary_chosen);
		}

		/**
		 * Yields the same result as createWithSingleASN1Type by way of the underscore-named
		 * setter.
		 */
		public static Encoding createEncodingWithSingle_ASN1_type(OpenType comp) {
			Encoding choice = new Encoding();
			choice.setSingle_ASN1_type(comp);
			return choice;
		}

		/**
		 * Reads the flag through getChosenFlag(), where hasSingleASN1Type reads mChosenFlag
		 * directly. Both test for single_ASN1_type_chosen.
		 */
		public boolean hasSingle_ASN1_type() {
			return (getChosenFlag() == single_ASN1_type_chosen);
		}

		public void setSingle_ASN1_type(OpenType comp) {
			setChosenValue(comp);
			setChosenFlag(single_ASN1_type_chosen);
		}

		public static Encoding createEncodingWithOctet_aligned(OctetString comp) {
			Encoding choice = new Encoding();
			choice.setOctet_aligned(comp);
			return choice;
		}

		/**
		 * Gives the same answer as hasOctetAligned, which reads mChosenFlag directly.
		 */
		public boolean hasOctet_aligned() {
			return (getChosenFlag() == octet_aligned_chosen);
		}

		public void setOctet_aligned(OctetString comp) {
			setChosenValue(comp);
			setChosenFlag(octet_aligned_chosen);
		}

		// ************************************
		// Static Type Information
		// ************************************

		public TypeInfo getTypeInfo() {
			return c_typeinfo;
		}
		public static TypeInfo getStaticTypeInfo() {
			return c_typeinfo;
		}

		/**
		 * The three alternatives carry inline TypeInfo objects rather than name references, each
		 * with a one-element tag array. The tag decoder maps those same three tag values to field
		 * indices 0, 1 and 2.
		 */
		private static final ChoiceInfo c_typeinfo =
				new ChoiceInfo( 
					new Tags(null),
					new QName("com.obvivia.asn1", "External$Encoding"),
					new QName("builtin", "CHOICE"),
					2,
					null,
					new Fields(new FieldInfo[] { new FieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { -32768 }), new QName("com.obvivia.asn1", "OpenType"), new QName("builtin", "OpenType"), 2, null)), "single-ASN1-type", 0, 2), new FieldInfo(new TypeInfoRef(new VectorInfo(new Tags(new short[] { -32767 }), new QName("com.obvivia.asn1", "OctetString"), new QName("builtin", "OCTET STRING"), 2, null, null)), "octet-aligned", 1, 2), new FieldInfo(new TypeInfoRef(new BitStringInfo(new Tags(new short[] { -32766 }), new QName("com.obvivia.asn1", "BitString"), new QName("builtin", "BIT STRING"), 2, null, null, null)), "arbitrary", 2, 2) }), // fields
					0,
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) -32768, 0), new TagDecoderElement((short) -32767, 1), new TagDecoderElement((short) -32766, 2) })); // tag decoder

	}

	/**
	 * Every slot starts null, so the getters return null here, and getIndirectReference throws
	 * NullPointerException until slot 1 is set.
	 */
	public External() {
		mComponents = new AbstractData[4];
		mComponents[0] = null;
		mComponents[1] = null;
		mComponents[2] = null;
		mComponents[3] = null;
	}

	/**
	 * Each argument is assigned as given, so a null argument leaves its slot null.
	 */
	public External(ObjectIdentifier direct_reference, INTEGER indirect_reference, 
			ObjectDescriptor data_value_descriptor, External.Encoding encoding) {
		mComponents = new AbstractData[4];
		mComponents[0] = null;
		mComponents[1] = null;
		mComponents[2] = null;
		mComponents[3] = null;
		setDirect_reference(direct_reference);
		setIndirect_reference(indirect_reference);
		setData_value_descriptor(data_value_descriptor);
		setEncoding(encoding);
	}

	/**
	 * Wraps the long in a new INTEGER and delegates, so the result matches the four-object
	 * constructor.
	 */
	public External(ObjectIdentifier direct_reference, long indirect_reference, 
			ObjectDescriptor data_value_descriptor, External.Encoding encoding) {
		this(direct_reference, new INTEGER(indirect_reference), data_value_descriptor, encoding);
	}

	/**
	 * Only slot 3 is filled; the other three slots stay null.
	 */
	public External(External.Encoding encoding) {
		mComponents = new AbstractData[4];
		mComponents[0] = null;
		mComponents[1] = null;
		mComponents[2] = null;
		mComponents[3] = null;
		setEncoding(encoding);
	}

	/* ***** components ***** */

	public void initComponents() {
		// Overwrites whatever the slots held with fresh empty instances, discarding earlier
		// values.
		mComponents[0] = new ObjectIdentifier();
		mComponents[1] = new INTEGER();
		mComponents[2] = new ObjectDescriptor();
		mComponents[3] = new External.Encoding();
	}

	/**
	 * Indices match the slot order and the field indices 0 to 3 in c_typeinfo; any other index
	 * throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new ObjectIdentifier();
		case 1:
			return new INTEGER();
		case 2:
			return new ObjectDescriptor();
		case 3:
			return new External.Encoding();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	public ObjectIdentifier getDirectReference() {
		return (ObjectIdentifier) mComponents[0];
	}

	/**
	 * Unboxes slot 1 to a long, so it throws NullPointerException when that slot is null.
	 */
	public long getIndirectReference() {
		return ((INTEGER) mComponents[1]).longValue();
	}

	public ObjectDescriptor getDataValueDescriptor() {
		return (ObjectDescriptor) mComponents[2];
	}

	public External.Encoding getEncoding() {
		return (External.Encoding) mComponents[3];
	}

	public void setDirectReference(ObjectIdentifier comp) {
		mComponents[0] = comp;
	}

	/**
	 * Each call replaces slot 1 with a new INTEGER rather than updating the one already there.
	 */
	public void setIndirectReference(long comp) {
		setIndirectReference(new INTEGER(comp));
	}

	public void setIndirectReference(INTEGER comp) {
		mComponents[1] = comp;
	}

	public void setDataValueDescriptor(ObjectDescriptor comp) {
		mComponents[2] = comp;
	}

	public void setEncoding(External.Encoding comp) {
		mComponents[3] = comp;
	}

	public boolean hasDirectReference() {
		return componentIsPresent(0);
	}

	public boolean hasIndirectReference() {
		return componentIsPresent(1);
	}

	public boolean hasDataValueDescriptor() {
		return componentIsPresent(2);
	}

	public void deleteDirectReference() {
		setComponentAbsent(0);
	}

	public void deleteIndirectReference() {
		setComponentAbsent(1);
	}

	public void deleteDataValueDescriptor() {
		setComponentAbsent(2);
	}

	/**
	 * This underscore-named group is an alias for the camelCase accessors above: the same slots,
	 * casts and presence calls.
	 */
	public ObjectIdentifier getDirect_reference() {
		return (ObjectIdentifier) mComponents[0];
	}

	public void setDirect_reference(ObjectIdentifier comp) {
		mComponents[0] = comp;
	}

	public boolean hasDirect_reference() {
		return componentIsPresent(0);
	}

	public void deleteDirect_reference() {
		setComponentAbsent(0);
	}

	/**
	 * Like getIndirectReference, this dereferences slot 1 and fails on null.
	 */
	public long getIndirect_reference() {
		return ((INTEGER) mComponents[1]).longValue();
	}

	public void setIndirect_reference(long comp) {
		setIndirect_reference(new INTEGER(comp));
	}

	public void setIndirect_reference(INTEGER comp) {
		mComponents[1] = comp;
	}

	public boolean hasIndirect_reference() {
		return componentIsPresent(1);
	}

	public void deleteIndirect_reference() {
		setComponentAbsent(1);
	}

	public ObjectDescriptor getData_value_descriptor() {
		return (ObjectDescriptor) mComponents[2];
	}

	public void setData_value_descriptor(ObjectDescriptor comp) {
		mComponents[2] = comp;
	}

	public boolean hasData_value_descriptor() {
		return componentIsPresent(2);
	}

	public void deleteData_value_descriptor() {
		setComponentAbsent(2);
	}

	/*------------------------------------------------------------------
	 * selectPrimitive
	 *------------------------------------------------------------------ */
	public final Object selectPrimitive(AbstractDataVisitor visitor) {
		// Passing this with static type External selects the visitor's getPrimitive overload for
		// External.
		return visitor.getPrimitive(this);
	}

	// ************************************
	// Static Type Information
	// ************************************

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}
	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/**
	 * Unlike getTypeInfo, this is final and names External.c_typeinfo explicitly, so subclasses
	 * cannot change the built-in answer.
	 */
	public final TypeInfo getBuiltinTypeInfo() {
		return External.c_typeinfo;
	}

	/**
	 * Fields refer to their types by QName, and encoding points at External$Encoding. Of the four
	 * TagDecoders, the k-th holds only entries for fields with index k or higher: the first covers
	 * fields 0 to 3 and the last only field 3. Field 3 has three entries, reusing the three tag
	 * values from Encoding's own decoder.
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo( 
				new Tags( new short[] { 8 } ),
				new QName("com.obvivia.asn1", "External"),
				new QName("builtin", "EXTERNAL"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] { new SequenceFieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "ObjectIdentifier")), "direct-reference", 0, 3, null), new SequenceFieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "INTEGER")), "indirect-reference", 1, 3, null), new SequenceFieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "ObjectDescriptor")), "data-value-descriptor", 2, 3, null), new SequenceFieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "External$Encoding")), "encoding", 3, 2, null) }), 0, new TagDecoders(new TagDecoder[] { 	new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) -32768, 3), new TagDecoderElement((short) -32767, 3), new TagDecoderElement((short) -32766, 3), new TagDecoderElement((short) 2, 1), new TagDecoderElement((short) 6, 0), new TagDecoderElement((short) 7, 2) }), 	new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) -32768, 3), new TagDecoderElement((short) -32767, 3), new TagDecoderElement((short) -32766, 3), new TagDecoderElement((short) 2, 1), new TagDecoderElement((short) 7, 2) }), 	new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) -32768, 3), new TagDecoderElement((short) -32767, 3), new TagDecoderElement((short) -32766, 3), new TagDecoderElement((short) 7, 2) }), 	new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) -32768, 3), new TagDecoderElement((short) -32767, 3), new TagDecoderElement((short) -32766, 3) }) }) , 0);
}
