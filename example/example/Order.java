/*
 * Models the Example module's PDU as a six-slot component array, indexed 0 id, 1 customer, 2
 * urgent, 3 placed, 4 lines, 5 payment. The accessors, createInstance, initComponents and the
 * field list of c_typeinfo are all keyed by these same indexes. The nested Lines and Payment
 * classes are the types of slots 4 and 5, each with its own type info that the field list reaches
 * by name. Example's project info decodes a top-level tag 16 to this type, and Main builds one
 * through the full constructor, encodes it with every coder and decodes it back into a new Order.
 */
package example;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.Null;
import com.obvivia.asn1.OctetString;
import com.obvivia.asn1.UTF8String;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IA5StringPAInfo;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.SingleValueConstraint;
import com.obvivia.metadata.SizeConstraint;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.ValueRangeConstraint;
import com.obvivia.metadata.VectorInfo;

/**
 * Order ::= SEQUENCE { id INTEGER (0..65535), customer IA5String (SIZE (1..32)),
 *   urgent BOOLEAN DEFAULT FALSE, placed GeneralizedTime, lines SEQUENCE (SIZE (1..10)) OF Line,
 *   payment CHOICE { cash NULL, card OCTET STRING (SIZE (8)), account UTF8String }, ... }
 * (AUTOMATIC TAGS), in the shape of generated code. It is the PDU of the Example module.
 */
public class Order extends com.obvivia.asn1.Sequence {
	/**
	 * The type of the lines component: SEQUENCE (SIZE (1..10)) OF Line.
	 */
	public static class Lines extends com.obvivia.asn1.SequenceOf {
		/**
		 * Starts with no elements. The bounds Bounds(1, 10) in c_typeinfo need at least one add
		 * before the list meets them.
		 */
		public Lines() {
		}

		public Lines(Line[] elements) {
			super(elements);
		}

		/**
		 * Supplies a fresh Line, the element type, whenever the base class asks for a new element.
		 */
		public AbstractData createInstance() {
			return new Line();
		}

		/**
		 * Appends in call order; Main adds two lines, so its list has size 2, within 1..10.
		 */
		public void add(Line element) {
			addElement(element);
		}

		/**
		 * Casts the stored element to Line, so an element of another type put in through the base
		 * class would throw ClassCastException here.
		 */
		public Line get(int index) {
			return (Line) getElement(index);
		}

		public TypeInfo getTypeInfo() {
			return c_typeinfo;
		}

		public static TypeInfo getStaticTypeInfo() {
			return c_typeinfo;
		}

		/**
		 * Tag [4] matches the position of lines in Order. The element type is named example/Line,
		 * the name Line's own type info carries, and Bounds(1, 10) holds the size limits.
		 */
		private static final ContainerInfo c_typeinfo =
				new ContainerInfo(
					new Tags(new short[] { (short) 0x8004 }),
					new QName("example", "Order$Lines"),
					new QName("builtin", "SEQUENCE OF"),
					2,
					new SizeConstraint(new ValueRangeConstraint(new AbstractBounds(new INTEGER(1), new INTEGER(10), false, false))),
					new Bounds(1L, 10L),
					new TypeInfoRef(new QName("example", "Line")));
	}

	/**
	 * The type of the payment component: CHOICE { cash NULL, card OCTET STRING (SIZE (8)),
	 * account UTF8String }.
	 */
	public static class Payment extends com.obvivia.asn1.Choice {
		public Payment() {
		}

		/**
		 * The chosen flag is one more than the alternative's index in the field list below: cash
		 * is field 0 and flag 1, card is field 1 and flag 2, and account is field 2 and flag 3.
		 */
		public static final int cash_chosen = 1;
		public static final int card_chosen = 2;
		public static final int account_chosen = 3;

		/**
		 * Switches on the chosen flag, not the field index. An unknown flag gives null rather than
		 * throwing, unlike Order.createInstance.
		 */
		public AbstractData createInstance(int index) {
			switch (index) {
			case cash_chosen:
				return new Null();
			case card_chosen:
				return new OctetString();
			case account_chosen:
				return new UTF8String();
			default:
				return null;
			}
		}

		/**
		 * Each factory sets both the value and the flag. The has methods read only the flag, so
		 * the two must agree.
		 */
		public static Payment createWithCash() {
			Payment choice = new Payment();
			choice.setChosenValue(new Null());
			choice.setChosenFlag(cash_chosen);
			return choice;
		}

		/**
		 * The card is stored as given and its SIZE (8) is not checked here; Main passes an
		 * eight-octet card.
		 */
		public static Payment createWithCard(OctetString card) {
			Payment choice = new Payment();
			choice.setChosenValue(card);
			choice.setChosenFlag(card_chosen);
			return choice;
		}

		public static Payment createWithAccount(UTF8String account) {
			Payment choice = new Payment();
			choice.setChosenValue(account);
			choice.setChosenFlag(account_chosen);
			return choice;
		}

		/**
		 * Compares the flag alone, and the three flags differ, so exactly one of hasCash, hasCard
		 * and hasAccount holds after a factory call.
		 */
		public boolean hasCash() {
			return (mChosenFlag == cash_chosen);
		}

		public boolean hasCard() {
			return (mChosenFlag == card_chosen);
		}

		public boolean hasAccount() {
			return (mChosenFlag == account_chosen);
		}

		public TypeInfo getTypeInfo() {
			return c_typeinfo;
		}

		public static TypeInfo getStaticTypeInfo() {
			return c_typeinfo;
		}

		/** The automatic tag [5] of the component is explicit, since the type is a CHOICE. */
		private static final ChoiceInfo c_typeinfo =
				new ChoiceInfo(
					new Tags(new short[] { (short) 0x8005 }),
					new QName("example", "Order$Payment"),
					new QName("builtin", "CHOICE"),
					2,
					null,
					new Fields(new FieldInfo[] {
						new FieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "Null"), new QName("builtin", "NULL"), 2, null)), "cash", 0, 2),
						new FieldInfo(new TypeInfoRef(new VectorInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "OctetString"), new QName("builtin", "OCTET STRING"), 2, new SizeConstraint(new SingleValueConstraint(new INTEGER(8))), new Bounds(8L, 8L))), "card", 1, 2),
						new FieldInfo(new TypeInfoRef(new VectorInfo(new Tags(new short[] { (short) 0x8002 }), new QName("com.obvivia.asn1", "UTF8String"), new QName("builtin", "UTF8String"), 2, null, null)), "account", 2, 2) }),
					0,
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0), new TagDecoderElement((short) 0x8001, 1), new TagDecoderElement((short) 0x8002, 2) }));
	}

	/**
	 * Leaves all six slots null until initComponents or the setters fill them; getId or getUrgent
	 * before then throws NullPointerException.
	 */
	public Order() {
		mComponents = new AbstractData[6];
	}

	/**
	 * The long, String and boolean are wrapped in a new INTEGER, IA5String and BOOLEAN, and the
	 * other arguments are stored as given. Because urgent is always filled, a caller that wants it
	 * left out calls deleteUrgent afterwards, as Main's sampleOrder does.
	 */
	public Order(long id, String customer, boolean urgent, GeneralizedTime placed, Lines lines, Payment payment) {
		mComponents = new AbstractData[6];
		setId(id);
		setCustomer(new IA5String(customer));
		setUrgent(urgent);
		setPlaced(placed);
		setLines(lines);
		setPayment(payment);
	}

	/**
	 * Fills every slot, urgent included, with a fresh empty value. These match what createInstance
	 * returns for each index.
	 */
	public void initComponents() {
		mComponents[0] = new INTEGER();
		mComponents[1] = new IA5String();
		mComponents[2] = new BOOLEAN();
		mComponents[3] = new GeneralizedTime();
		mComponents[4] = new Lines();
		mComponents[5] = new Payment();
	}

	/**
	 * The index runs 0..5 in component order; anything else throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new INTEGER();
		case 1:
			return new IA5String();
		case 2:
			return new BOOLEAN();
		case 3:
			return new GeneralizedTime();
		case 4:
			return new Lines();
		case 5:
			return new Payment();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	public long getId() {
		return ((INTEGER) mComponents[0]).longValue();
	}

	/**
	 * No range check here; the bounds 0..65535 live in c_typeinfo, and Main's id 4711 lies inside
	 * them.
	 */
	public void setId(long id) {
		mComponents[0] = new INTEGER(id);
	}

	public IA5String getCustomer() {
		return (IA5String) mComponents[1];
	}

	/**
	 * Stored as given with no size check. Main stores an empty IA5String here and then runs
	 * validate and encode on it against the SIZE (1..32) bounds in c_typeinfo.
	 */
	public void setCustomer(IA5String customer) {
		mComponents[1] = customer;
	}

	public boolean getUrgent() {
		return ((BOOLEAN) mComponents[2]).booleanValue();
	}

	public void setUrgent(boolean urgent) {
		mComponents[2] = new BOOLEAN(urgent);
	}

	/**
	 * urgent is the only component of Order with has and delete methods, and it carries a DEFAULT
	 * in c_typeinfo.
	 */
	public boolean hasUrgent() {
		return componentIsPresent(2);
	}

	public void deleteUrgent() {
		setComponentAbsent(2);
	}

	public GeneralizedTime getPlaced() {
		return (GeneralizedTime) mComponents[3];
	}

	public void setPlaced(GeneralizedTime placed) {
		mComponents[3] = placed;
	}

	public Lines getLines() {
		return (Lines) mComponents[4];
	}

	public void setLines(Lines lines) {
		mComponents[4] = lines;
	}

	public Payment getPayment() {
		return (Payment) mComponents[5];
	}

	public void setPayment(Payment payment) {
		mComponents[5] = payment;
	}

	/**
	 * Matches Example, whose PDU decoders map tag 16 and the element name Order to this class.
	 */
	public boolean isPDU() {
		return true;
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/**
	 * Tag 16 is the universal SEQUENCE tag, field n carries context tag [n], and urgent has the
	 * default BOOLEAN(false). The third decoder accepts [2] or [3] because urgent may be missing
	 * before placed, while every other position accepts only its own tag. lines and payment are
	 * reached by the names example/Order$Lines and example/Order$Payment, which must match the
	 * QNames in the nested classes' type info.
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("example", "Order"),
				new QName("Example", "Order"),
				2 | 4,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, new ValueRangeConstraint(new AbstractBounds(new INTEGER(0), new INTEGER(65535), false, false)), new Bounds(0L, 65535L), null)), "id", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new KMCStringInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "IA5String"), new QName("builtin", "IA5String"), 2, new SizeConstraint(new ValueRangeConstraint(new AbstractBounds(new INTEGER(1), new INTEGER(32), false, false))), new Bounds(1L, 32L), IA5StringPAInfo.paInfo)), "customer", 1, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8002 }), new QName("com.obvivia.asn1", "BOOLEAN"), new QName("builtin", "BOOLEAN"), 2, null)), "urgent", 2, 3, new BOOLEAN(false)),
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8003 }), new QName("com.obvivia.asn1", "GeneralizedTime"), new QName("builtin", "GeneralizedTime"), 2, null)), "placed", 3, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new QName("example", "Order$Lines")), "lines", 4, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new QName("example", "Order$Payment")), "payment", 5, 2, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8002, 2), new TagDecoderElement((short) 0x8003, 3) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8003, 3) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8004, 4) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8005, 5) }) }),
				0);
}
