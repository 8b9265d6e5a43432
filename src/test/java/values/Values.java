/*
 * Describes a ten-component sequence of real, huge-integer and time types, and nests the project
 * that supplies its coders. The components sit in a ten-slot array in field order, and
 * initComponents fills each slot through createInstance. The metadata builds every field through
 * the field helper with tag(i) for index i, and one tag decoder maps each of those tags back to
 * its index. The five ISO 8601 fields go through the time helper, each with its settings and a PER
 * time form. The project registers Values in its PDU table and in both XML element tables, and
 * coders returns eight coders built on its one shared instance.
 */
package values;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.asn1.ISO8601Date;
import com.obvivia.asn1.ISO8601DateTime;
import com.obvivia.asn1.ISO8601Duration;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601TimeOfDay;
import com.obvivia.asn1.Real;
import com.obvivia.asn1.UTCTime;
import com.obvivia.asn1.XASN1Project;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.HugeIntegerInfo;
import com.obvivia.metadata.PDUDecoder;
import com.obvivia.metadata.PDUDecoderElement;
import com.obvivia.metadata.PERTime;
import com.obvivia.metadata.ProjectInfo;
import com.obvivia.metadata.PropertySettingsConstraint;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoderElement;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TimeInfo;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.XERInfo;
import com.obvivia.metadata.XPDUDecoder;
import com.obvivia.metadata.XPDUDecoderElement;

/**
 * Values ::= SEQUENCE { r REAL, d REAL, h INTEGER, u UTCTime, g GeneralizedTime, date DATE,
 *   tod TIME-OF-DAY, dt DATE-TIME, dur DURATION,
 *   t TIME (SETTINGS "Basic=Date-Time Date=YMD Year=Basic Time=HMSF3 Local-or-UTC=Z") }
 * (AUTOMATIC TAGS), in the shape of generated code: r is a binary Real, d a DecimalReal, h a
 * HugeInteger; with its project, which hands out the coders.
 */
public class Values extends com.obvivia.asn1.Sequence {
	public Values() {
		mComponents = new AbstractData[10];
	}

	public Values(Real r, DecimalReal d, HugeInteger h, UTCTime u, GeneralizedTime g, ISO8601Date date,
			ISO8601TimeOfDay tod, ISO8601DateTime dt, ISO8601Duration dur, ISO8601String t) {
		// Stores the ten values as given; the argument order must match the indexes in
		// createInstance and the field list.
		mComponents = new AbstractData[] { r, d, h, u, g, date, tod, dt, dur, t };
	}

	public void initComponents() {
		for (int i = 0; i < mComponents.length; i++)
			mComponents[i] = createInstance(i);
	}

	public AbstractData createInstance(int index) {
		switch (index) {
		case 0:
			return new Real();
		case 1:
			return new DecimalReal();
		case 2:
			return new HugeInteger();
		case 3:
			return new UTCTime();
		case 4:
			return new GeneralizedTime();
		case 5:
			return new ISO8601Date();
		case 6:
			return new ISO8601TimeOfDay();
		case 7:
			return new ISO8601DateTime();
		case 8:
			return new ISO8601Duration();
		case 9:
			return new ISO8601String();
		default:
			throw new InternalError("AbstractCollection.createInstance()");
		}
	}

	/**
	 * Answers true for every instance; the project's PDU tables also list this type.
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

	private static Tags tag(int number) {
		return new Tags(new short[] { (short) (0x8000 | number) });
	}

	/**
	 * Wraps the type info in a reference, with the flags 2 and a null last argument, in the one
	 * form every field of this sequence uses.
	 */
	private static SequenceFieldInfo field(TypeInfo type, String name, int index) {
		return new SequenceFieldInfo(new TypeInfoRef(type), name, index, 2, null);
	}

	/**
	 * Passes the settings twice, inside a PropertySettingsConstraint and directly, so the
	 * constraint and the type carry the same settings; per chooses the PER time form.
	 */
	private static TypeInfo time(int number, String className, String asn1Name, TimeSettings settings, PERTime per) {
		return new TimeInfo(tag(number), new QName("com.obvivia.asn1", className), new QName("builtin", asn1Name), 2,
				new PropertySettingsConstraint(settings), settings, per);
	}

	/*
	 * The setting bits (see TimeSettings): Basic=Time 0x2, Date 0x1, Date-Time 0x4, Interval 0x8;
	 * Date=YMD 0x160; Year=Basic 0x400; Time=HMS 0x1C000, with F 0x20000; Local-or-UTC=L 0x40000,
	 * Z 0x80000; Interval-type=D 0x200000. t is Time=HMSF3.
	 */
	private static final TimeSettings cDATE = new TimeSettings(0x1 | 0x160 | 0x400, 0, 0, 0);
	/**
	 * Time only: Basic=Time 0x2 with HMS 0x1C000 and local time 0x40000, and no date bits.
	 */
	private static final TimeSettings cTIME_OF_DAY = new TimeSettings(0x2 | 0x1C000 | 0x40000, 0, 0, 0);
	private static final TimeSettings cDATE_TIME = new TimeSettings(0x4 | 0x160 | 0x400 | 0x1C000 | 0x40000, 0, 0, 0);
	/**
	 * Interval 0x8 with Interval-type D 0x200000, and no date or time-of-day bits.
	 */
	private static final TimeSettings cDURATION = new TimeSettings(0x8 | 0x200000, 0, 0, 0);
	/**
	 * Date-Time 0x4 with YMD 0x160 and Year=Basic 0x400, then 0x3C000, which is HMS 0x1C000 plus F
	 * 0x20000, and Z 0x80000; it alone passes 3 as the third argument, with the F bit, for
	 * Time=HMSF3.
	 */
	private static final TimeSettings cT = new TimeSettings(0x4 | 0x160 | 0x400 | 0x3C000 | 0x80000, 0, 3, 0);

	/**
	 * dt and t give PER a date-time form with date and time-of-day parts, and t's time part is the
	 * UTC-and-fraction form that fits its Z and F settings.
	 */
	private static final SequenceInfo c_typeinfo =
			new SequenceInfo(
				new Tags(new short[] { 16 }),
				new QName("values", "Values"),
				new QName("Values", "Values"),
				2,
				null,
				new Fields(new SequenceFieldInfo[] {
					field(new TypeInfo(tag(0), new QName("com.obvivia.asn1", "Real"), new QName("builtin", "REAL"), 2, null), "r", 0),
					field(new TypeInfo(tag(1), new QName("com.obvivia.asn1", "DecimalReal"), new QName("builtin", "REAL"), 2, null), "d", 1),
					field(new HugeIntegerInfo(tag(2), new QName("com.obvivia.asn1", "HugeInteger"), new QName("builtin", "INTEGER"), 2, null, null, null, null), "h", 2),
					field(new TypeInfo(tag(3), new QName("com.obvivia.asn1", "UTCTime"), new QName("builtin", "UTCTime"), 2, null), "u", 3),
					field(new TypeInfo(tag(4), new QName("com.obvivia.asn1", "GeneralizedTime"), new QName("builtin", "GeneralizedTime"), 2, null), "g", 4),
					field(time(5, "ISO8601Date", "DATE", cDATE, new PERTime(PERTime.cDATE, 0, 0)), "date", 5),
					field(time(6, "ISO8601TimeOfDay", "TIME-OF-DAY", cTIME_OF_DAY, new PERTime(PERTime.cTIME_OF_DAY, 0, 0)), "tod", 6),
					field(time(7, "ISO8601DateTime", "DATE-TIME", cDATE_TIME, new PERTime(PERTime.cDATE_TIME, PERTime.cDATE, PERTime.cTIME_OF_DAY)), "dt", 7),
					field(time(8, "ISO8601Duration", "DURATION", cDURATION, new PERTime(PERTime.cDURATION_INTERVAL, 0, 0)), "dur", 8),
					field(time(9, "ISO8601String", "TIME", cT, new PERTime(PERTime.cDATE_TIME, PERTime.cDATE, PERTime.cTIME_OF_DAY_UTC_AND_FRACTION)), "t", 9) }),
				0,
				new TagDecoders(new TagDecoder[] {
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8000, 0) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8001, 1) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8002, 2) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8003, 3) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8004, 4) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8005, 5) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8006, 6) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8007, 7) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8008, 8) }),
					new TagDecoder(new TagDecoderElement[] { new TagDecoderElement((short) 0x8009, 9) }) }),
				0);

	/** The project of the Values module, in the shape of example.Example; it has no control table. */
	public static final class Project extends XASN1Project {
		/**
		 * A single PDU entry, holding 16 and the name of Values; the null second argument is the
		 * missing control table.
		 */
		private static final ProjectInfo c_projectInfo =
				new ProjectInfo(
					new PDUDecoder(new PDUDecoderElement[] { new PDUDecoderElement((short) 16, new QName("values", "Values")) }),
					null);

		/**
		 * The same one-element table, mapping element Values to type Values, serves as both of the
		 * first two arguments.
		 */
		private static final XERInfo c_xerInfo =
				new XERInfo(
					new XPDUDecoder(new XPDUDecoderElement[] { new XPDUDecoderElement("Values", new QName("values", "Values")) }),
					new XPDUDecoder(new XPDUDecoderElement[] { new XPDUDecoderElement("Values", new QName("values", "Values")) }),
					null,
					null);

		/**
		 * The single instance, handed to every coder factory in coders(); the private constructor
		 * keeps any other from being made.
		 */
		private static final Project c_project = new Project();

		private Project() {
		}

		public ProjectInfo getProjectInfo() {
			return c_projectInfo;
		}

		public XERInfo getXERInfo() {
			return c_xerInfo;
		}

		/** The coders of the project: BER, DER, CER, PER aligned and unaligned, XER, CXER, E-XER. */
		public static com.obvivia.asn1.Coder[] coders() {
			// Calls each factory again on every call, always with the one shared project instance.
			return new com.obvivia.asn1.Coder[] { createBERCoder(c_project), createDERCoder(c_project),
				createCERCoder(c_project), createPERAlignedCoder(c_project), createPERUnalignedCoder(c_project),
				createXERCoder(c_project), createCXERCoder(c_project), createEXERCoder(c_project) };
		}
	}
}
