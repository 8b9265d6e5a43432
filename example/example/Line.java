/*
 * Holds one line of an order as a five-slot component array, indexed 0 item, 1 qty, 2 price, 3
 * color, 4 flags. Every accessor, createInstance, initComponents and the field list in c_typeinfo
 * use these same indexes, so they must change together. The nested Color enumeration supplies the
 * values of slot 3 and its own type info, which the field list reaches by the name
 * example/Line$Color. Order.Lines names Line as its element type, and Main builds Line values
 * through the full constructor.
 */
package example;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.asn1.Real;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.MemberListElement;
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

/**
 * Line ::= SEQUENCE { item OBJECT IDENTIFIER, qty INTEGER (1..1000), price REAL,
 *   color ENUMERATED { red, green, blue, ... } OPTIONAL, flags BIT STRING (SIZE (4)) OPTIONAL }
 * (AUTOMATIC TAGS), in the shape of generated code.
 */
public class Line extends com.obvivia.asn1.Sequence {
	/**
	 * The type of the color component: ENUMERATED { red, green, blue, ... }.
	 */
	public static final class Color extends Enumerated {
		/**
		 * Private, so the only Color instances are the constants declared in this class;
		 * isUnknownEnumerator relies on that by comparing identity.
		 */
		private Color(long value) {
			super(value);
		}

		public static final Color red = new Color(0);
		public static final Color green = new Color(1);
		public static final Color blue = new Color(2);

		/** Stands for a value of a later version that this one does not know. */
		private static final Color cUnknownEnumerator = new Color(-1);

		/**
		 * Must stay below red, green and blue: static fields initialize in text order, so placing
		 * this earlier would fill the array with nulls. getNamedNumbers hands out this array
		 * itself, shared by every caller.
		 */
		private static final Color[] cNamedNumbers = { red, green, blue };

		public Enumerated[] getNamedNumbers() {
			return cNamedNumbers;
		}

		/**
		 * Compares identity, not the number, so only the cUnknownEnumerator instance answers true.
		 */
		public boolean isUnknownEnumerator() {
			return this == cUnknownEnumerator;
		}

		public Enumerated getUnknownEnumerator() {
			return cUnknownEnumerator;
		}

		public TypeInfo getTypeInfo() {
			return c_typeinfo;
		}

		public static TypeInfo getStaticTypeInfo() {
			return c_typeinfo;
		}

		/**
		 * Carries context tag [3], the automatic tag of color, and the name-to-number list red 0,
		 * green 1, blue 2. Its last argument is red, which must already be initialized, so this
		 * field has to stay below the constants.
		 */
		private static final EnumeratedInfo c_typeinfo =
				new EnumeratedInfo(
					new Tags(new short[] { (short) 0x8003 }),
					new QName("example", "Line$Color"),
					new QName("Example", "Line-color"),
					2 | 4,
					null,
					new MemberList(new MemberListElement[] { new MemberListElement("red", 0), new MemberListElement("green", 1), new MemberListElement("blue", 2) }),
					0,
					red);
	}

	/**
	 * Leaves all five slots null until initComponents or the setters fill them; getQty before that
	 * throws NullPointerException.
	 */
	public Line() {
		mComponents = new AbstractData[5];
	}

	/**
	 * Each argument goes to its slot through its setter. qty is wrapped in a new INTEGER, and the
	 * others are stored as given, null included, as Main does for the color and flags of its
	 * second line.
	 */
	public Line(ObjectIdentifier item, long qty, Real price, Color color, BitString flags) {
		mComponents = new AbstractData[5];
		setItem(item);
		setQty(qty);
		setPrice(price);
		setColor(color);
		setFlags(flags);
	}

	/**
	 * Gives every slot a fresh empty value, with color defaulting to Color.red. These are the same
	 * values createInstance returns index by index.
	 */
	public void initComponents() {
		mComponents[0] = new ObjectIdentifier();
		mComponents[1] = new INTEGER();
		mComponents[2] = new Real();
		mComponents[3] = Color.red;
		mComponents[4] = new BitString();
	}

	/**
	 * The index is the component position 0..4; any other index throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new ObjectIdentifier();
		case 1:
			return new INTEGER();
		case 2:
			return new Real();
		case 3:
			return Color.red;
		case 4:
			return new BitString();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	public ObjectIdentifier getItem() {
		return (ObjectIdentifier) mComponents[0];
	}

	public void setItem(ObjectIdentifier item) {
		mComponents[0] = item;
	}

	/**
	 * Unwraps the INTEGER held in slot 1; for example, a Line built with qty 3 returns 3.
	 */
	public long getQty() {
		return ((INTEGER) mComponents[1]).longValue();
	}

	/**
	 * Does not check the 1..1000 range; that constraint is recorded in the qty field of
	 * c_typeinfo.
	 */
	public void setQty(long qty) {
		mComponents[1] = new INTEGER(qty);
	}

	public Real getPrice() {
		return (Real) mComponents[2];
	}

	public void setPrice(Real price) {
		mComponents[2] = price;
	}

	public Color getColor() {
		return (Color) mComponents[3];
	}

	public void setColor(Color color) {
		mComponents[3] = color;
	}

	/**
	 * Delegates to the base class with slot 3. Color and flags are the only components with has
	 * and delete methods.
	 */
	public boolean hasColor() {
		return componentIsPresent(3);
	}

	public void deleteColor() {
		setComponentAbsent(3);
	}

	public BitString getFlags() {
		return (BitString) mComponents[4];
	}

	public void setFlags(BitString flags) {
		mComponents[4] = flags;
	}

	public boolean hasFlags() {
		return componentIsPresent(4);
	}

	public void deleteFlags() {
		setComponentAbsent(4);
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	public static TypeInfo getStaticTypeInfo() {
		return c_typeinfo;
	}

	/**
	 * Tag 16 is the universal SEQUENCE tag, and field n carries context tag [n] as AUTOMATIC TAGS
	 * assigns. The decoder list has one entry per position. The fourth accepts [3] for color or
	 * [4] for flags, since color may be missing, and the fifth accepts only [4]. The flags field
	 * has Bounds(4, 4), so Main's flags of 4 bits taken from 0xA0 fit.
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("example", "Line"),
				new QName("Example", "Line"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8000 }), new QName("com.obvivia.asn1", "ObjectIdentifier"), new QName("builtin", "OBJECT IDENTIFIER"), 2, null)), "item", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { (short) 0x8001 }), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 2, new ValueRangeConstraint(new AbstractBounds(new INTEGER(1), new INTEGER(1000), false, false)), new Bounds(1L, 1000L), null)), "qty", 1, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new TypeInfo(new Tags(new short[] { (short) 0x8002 }), new QName("com.obvivia.asn1", "Real"), new QName("builtin", "REAL"), 2, null)), "price", 2, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new QName("example", "Line$Color")), "color", 3, 3, null),
					new SequenceFieldInfo(new TypeInfoRef(new BitStringInfo(new Tags(new short[] { (short) 0x8004 }), new QName("com.obvivia.asn1", "BitString"), new QName("builtin", "BIT STRING"), 2, new SizeConstraint(new SingleValueConstraint(new INTEGER(4))), new Bounds(4L, 4L), null)), "flags", 4, 3, null) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8002, 2) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8003, 3), new TagDecoderElement((short) 0x8004, 4) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8004, 4) }) }),
				0);
}
