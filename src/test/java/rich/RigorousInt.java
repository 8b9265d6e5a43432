package rich;

import com.obvivia.asn1.INTEGER;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

/** RigorousInt ::= INTEGER, in the shape of generated code, its TypeInfo flagged rigorous (0x10). */
public class RigorousInt extends INTEGER {
	public RigorousInt() {
	}

	public RigorousInt(long value) {
		super(value);
	}

	public TypeInfo getTypeInfo() {
		return c_typeinfo;
	}

	private static final IntegerInfo c_typeinfo =
			new IntegerInfo(new Tags(new short[] { 2 }), new QName("rich", "RigorousInt"), new QName("Rich", "RigorousInt"),
				2 | 0x10, null, null, null);
}
