/*
 * Describes the Rec SEQUENCE and its nested types Nums and Alt to the coder library through static
 * TypeInfo objects, and supplies a project that carries the namespaces for E-XER. In each type,
 * getTypeInfo and getStaticTypeInfo return the same static object. createInstance builds an empty
 * component from a field index alone. A Rec holds its values in a three-slot mComponents array: id
 * as INTEGER at 0, nums as Nums at 1 and alt as Alt at 2. Project.getEXERCoder is the way in for
 * E-XER, and it is built on the one static Project.
 */
package exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.EXERCoder;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.XASN1Project;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.ProjectInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.XERInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTagDecoder;
import com.obvivia.metadata.XTagDecoders;
import com.obvivia.metadata.XTags;

/**
 * Rec ::= [NAMESPACE AS "urn:example:rec" PREFIX "r"] SEQUENCE { id [ATTRIBUTE] INTEGER,
 *   nums [LIST] SEQUENCE OF INTEGER, alt [UNTAGGED] CHOICE { name UTF8String, num INTEGER } }
 * in the shape of generated code, with its project; for the E-XER test.
 */
public class Rec extends com.obvivia.asn1.Sequence {
	/**
	 * The namespace of Rec's elements. It appears both in the project's namespace array and in
	 * Rec's own XTags, so both places use the same URI and prefix.
	 */
	static final XNamespace NS = new XNamespace("urn:example:rec", "r");
	/**
	 * Listed with NS in the project's namespace array and also passed on its own as the last
	 * XERInfo argument.
	 */
	static final XNamespace XSI = new XNamespace("http://www.w3.org/2001/XMLSchema-instance", "xsi");

	/** The project of Rec: its namespaces, xsi the control namespace. It has no control table. */
	static class Project extends XASN1Project {
		/**
		 * getXERInfo returns this same object every time, so every caller shares it.
		 */
		private static final XERInfo c_xerInfo = new XERInfo(null, null, new XNamespace[] { NS, XSI }, XSI);
		/**
		 * Declared after c_xerInfo, so that field is already set when this instance is
		 * constructed.
		 */
		private static final Project c_project = new Project();

		/**
		 * No ProjectInfo is given; this project supplies only the XERInfo below.
		 */
		public ProjectInfo getProjectInfo() {
			return null;
		}

		public XERInfo getXERInfo() {
			return c_xerInfo;
		}

		/**
		 * Package-private entry point for the test. It passes the shared project to the inherited
		 * createEXERCoder.
		 */
		static EXERCoder getEXERCoder() {
			return createEXERCoder(c_project);
		}
	}

	/** [LIST] SEQUENCE OF INTEGER. */
	public static class Nums extends com.obvivia.asn1.SequenceOf {
		/**
		 * Every element is an INTEGER, which matches the element TypeInfoRef in c_typeinfo.
		 */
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
		 * Universal tag 16 with the LIST instruction, under which the integers go into one element
		 * as a space-separated list rather than one element each.
		 */
		private static final ContainerInfo c_typeinfo =
				new ContainerInfo(new Tags(new short[] { 16 }, new XTags(XTags.cLIST)), new QName("exer", "Rec$Nums"),
					new QName("builtin", "SEQUENCE OF"), 0, null, null, new TypeInfoRef(new QName("com.obvivia.asn1", "INTEGER")));
	}

	/** [UNTAGGED] CHOICE { name UTF8String, num INTEGER }. */
	public static class Alt extends com.obvivia.asn1.Choice {
		/**
		 * An empty choice, to be filled by decoding or built through the two-argument constructor
		 * instead.
		 */
		public Alt() {
		}

		/**
		 * flag is passed to Choice unchanged. createInstance maps 1 to UTF8String and 2 to
		 * INTEGER, so value should have the type that goes with its flag.
		 */
		public Alt(AbstractData value, int flag) {
			super(value, flag);
		}

		/**
		 * Alternatives are numbered from 1 here, one above their FieldInfo positions 0 and 1. Any
		 * other index, including 0, gives null rather than the InternalError that
		 * Rec.createInstance throws.
		 */
		public AbstractData createInstance(int index) {
			return index == 1 ? new UTF8String() : index == 2 ? new INTEGER() : null;
		}

		public TypeInfo getTypeInfo() {
			return c_typeinfo;
		}

		public static TypeInfo getStaticTypeInfo() {
			return c_typeinfo;
		}

		/**
		 * No tag numbers (null) with UNTAGGED, so the chosen alternative's own element, name or
		 * num, stands where alt would be. This is why Rec's decoders map those names to field 2.
		 */
		private static final ChoiceInfo c_typeinfo =
				new ChoiceInfo(new Tags(null, new XTags(XTags.cUNTAGGED)), new QName("exer", "Rec$Alt"),
					new QName("builtin", "CHOICE"), 0, null,
					new Fields(new FieldInfo[] {
						new FieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "UTF8String")), "name", 0, 2),
						new FieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "INTEGER")), "num", 1, 2) }),
					0, null);
	}

	/**
	 * Three slots, one per field of c_typeinfo. They stay null until initComponents or the other
	 * constructor fills them.
	 */
	public Rec() {
		mComponents = new AbstractData[3];
	}

	/**
	 * Chains to this() for the array, then wraps id and each element of nums, in order, as
	 * INTEGERs. For example, new long[] { 1, 2 } gives a Nums of two INTEGERs, and an empty array
	 * gives an empty list. alt is stored as given, and nums must not be null because the loop
	 * reads it.
	 */
	public Rec(long id, long[] nums, Alt alt) {
		this();
		mComponents[0] = new INTEGER(id);
		Nums list = new Nums();
		for (long n : nums)
			list.addElement(new INTEGER(n));
		mComponents[1] = list;
		mComponents[2] = alt;
	}

	/**
	 * Puts a fresh empty value in each slot, with the same types that createInstance returns for
	 * indices 0, 1 and 2.
	 */
	public void initComponents() {
		mComponents[0] = new INTEGER();
		mComponents[1] = new Nums();
		mComponents[2] = new Alt();
	}

	/**
	 * Indices follow the field order id, nums, alt. Any other index throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new INTEGER();
		case 1:
			return new Nums();
		case 2:
			return new Alt();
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
	 * The XTagDecoders map each element name to the field it starts, from each field position on
	 * (the names of the UNTAGGED alternatives to alt); the last one maps the attribute to id.
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }, new XTags(XTags.cHAS_ATTRIBUTES, null, NS)),
				new QName("exer", "Rec"),
				new QName("Example", "Rec"),
				0,
				null,
				new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(new IntegerInfo(new Tags(new short[] { 2 }, new XTags(XTags.cATTRIBUTE)), new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 0, null, null, null)), "id", 0, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new QName("exer", "Rec$Nums")), "nums", 1, 2, null),
					new SequenceFieldInfo(new TypeInfoRef(new QName("exer", "Rec$Alt")), "alt", 2, 2, null) }),
				0,
				null,
				0,
				new XTagDecoders(new XTagDecoder[] {
					null,
					new XTagDecoder(new String[] { "nums", "name", "num" }, null, new int[] { 1, 2, 2 }),
					new XTagDecoder(new String[] { "name", "num" }, null, new int[] { 2, 2 }) }),
				new XTagDecoder(new String[] { "id" }, null, new int[] { 0 }));
}
