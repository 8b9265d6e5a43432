/*
 * Models an information object class with two fields, an integer id and a type, each object
 * keeping them in a two-slot component array with the id in slot 0 and the type in slot 1. The
 * nested object set builds its two objects once, when its class loads, through the two-argument
 * constructor; Wrapper's table and relation constraints refer to that static instance. The
 * no-argument constructor leaves both slots null until initComponents or the per-index factory
 * fills them. The static metadata describes the same two fields in the same order, so slot indexes
 * and field indexes must stay in step.
 */
package open;

import com.obvivia.asn1.ASN1Type;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.InfoObject;
import com.obvivia.asn1.InfoObjectSet;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.InfoObjectFieldInfo;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;

/**
 * MSG ::= CLASS { &amp;id INTEGER UNIQUE, &amp;Type }, in the shape of generated code: an
 * information object of the class holds its fields as components, in the order of the class.
 */
public class MSG extends InfoObject {
	/** Msgs MSG ::= { { &amp;id 1, &amp;Type INTEGER } | { &amp;id 2, &amp;Type Point } } */
	public static class Msgs extends InfoObjectSet {
		/**
		 * The one shared instance; reading it from Wrapper's metadata loads this class and builds
		 * both objects.
		 */
		public static final Msgs c_set = new Msgs();

		private Msgs() {
			super(new InfoObject[] {
				new MSG(1, new ASN1Type("com.obvivia.asn1", "INTEGER")),
				new MSG(2, new ASN1Type("open", "Point")) }, 0, "Open", "Msgs");
		}

		public AbstractData createInstance() {
			return new MSG();
		}
	}

	/**
	 * Leaves both slots null; a decoder or initComponents must fill them before any component is
	 * read.
	 */
	public MSG() {
		mComponents = new AbstractData[2];
	}

	public MSG(long id, ASN1Type type) {
		mComponents = new AbstractData[2];
		mComponents[0] = new INTEGER(id);
		mComponents[1] = type;
	}

	public void initComponents() {
		mComponents[0] = new INTEGER();
		mComponents[1] = new ASN1Type();
	}

	/**
	 * Index 0 is the id and 1 the type, matching the field order in c_typeinfo; any other index
	 * throws InternalError.
	 */
	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new INTEGER();
		case 1:
			return new ASN1Type();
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

	/** The fields: &amp;id UNIQUE (0x40), &amp;Type. */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				null,
				new QName("open", "MSG"),
				new QName("Open", "MSG"),
				0,
				null,
				new Fields(new FieldInfo[] {
					new InfoObjectFieldInfo(new TypeInfoRef(new IntegerInfo(null, new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 0, null, null, null)), "id", 0, 0x40, null),
					new InfoObjectFieldInfo(new TypeInfoRef(new TypeInfo(null, new QName("com.obvivia.asn1", "ASN1Type"), new QName("builtin", "ASN1Type"), 0, null)), "Type", 1, 0, null) }),
				0,
				null,
				0);
}
