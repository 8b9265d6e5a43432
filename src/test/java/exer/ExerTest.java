package exer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.EncodeFailedException;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.UTF8String;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SequenceFieldInfo;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.VectorInfo;
import com.obvivia.metadata.XPiORComment;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;
import com.obvivia.util.ExceptionDescriptor;

import example.Example;
import example.Line;
import example.Main;
import example.Order;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import open.Wrapper;

import org.junit.Test;

/** The example's Order, and a type with encoding instructions, through EXERCoder (X.693). */
public class ExerTest {
	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * Each component an element named by its field (urgent, absent, left out); placed as its
	 * string; the elements of lines named by their type Line; item in dot form; price as a
	 * realnumber (2.5 = 25E-1); the ENUMERATED color as the empty element of its identifier; flags
	 * as its bits; the CHOICE payment holding the element of its alternative card, an OCTET STRING
	 * in hex.
	 */
	static final String ORDER = DECLARATION
			+ "<Order>\n"
			+ "  <id>4711</id>\n"
			+ "  <customer>Ann</customer>\n"
			+ "  <placed>20261217120000Z</placed>\n"
			+ "  <lines>\n"
			+ "    <Line>\n"
			+ "      <item>1.3.6.1.4.1</item>\n"
			+ "      <qty>3</qty>\n"
			+ "      <price>25E-1</price>\n"
			+ "      <color><green/></color>\n"
			+ "      <flags>1010</flags>\n"
			+ "    </Line>\n"
			+ "    <Line>\n"
			+ "      <item>1.3.6.1.4.2</item>\n"
			+ "      <qty>1</qty>\n"
			+ "      <price>-75E-2</price>\n"
			+ "    </Line>\n"
			+ "  </lines>\n"
			+ "  <payment>\n"
			+ "    <card>0102030405060708</card>\n"
			+ "  </payment>\n"
			+ "</Order>";

	/**
	 * NAMESPACE: the element of Rec qualified by the prefix r, declared on it (xsi, not used, is
	 * not declared); ATTRIBUTE: id in the start tag, unqualified; LIST: the items of nums in one
	 * element, white space between them; UNTAGGED: the element of the alternative name with no
	 * element for alt around it.
	 */
	static final String REC = DECLARATION
			+ "<r:Rec xmlns:r=\"urn:example:rec\" id=\"5\">\n"
			+ "  <nums>\n"
			+ "    1 -22 333\n"
			+ "  </nums>\n"
			+ "  <name>abc</name>\n"
			+ "</r:Rec>";

	@Test
	public void exerEncodesAndDecodesTheOrder() throws Exception {
		Order order = Main.sampleOrder();
		assertEquals(ORDER, encode(Example.getEXERCoder(), order));
		assertEquals(order, decode(Example.getEXERCoder(), ORDER, new Order()));
	}

	@Test
	public void encodingInstructionsShapeTheText() throws Exception {
		Rec rec = new Rec(5, new long[] { 1, -22, 333 }, new Rec.Alt(new UTF8String("abc"), 1));
		assertEquals(REC, encode(Rec.Project.getEXERCoder(), rec));
		assertEquals(rec, decode(Rec.Project.getEXERCoder(), REC, new Rec()));
		// another prefix for the namespace; the element num chooses the other alternative
		assertEquals(new Rec(7, new long[] { 4 }, new Rec.Alt(new INTEGER(9), 2)),
				decode(Rec.Project.getEXERCoder(),
						"<x:Rec xmlns:x='urn:example:rec' id='7'><nums>4</nums><num>9</num></x:Rec>", new Rec()));
	}

	@Test
	public void exerDecoderReportsBadText() throws Exception {
		assertDecodeFails("<r:Rec xmlns:r='urn:example:rec' id='7'><bogus/><nums>1</nums><name>x</name></r:Rec>",
				ExceptionDescriptor._xml_unknown_field);
		assertDecodeFails("<r:Rec xmlns:r='urn:example:rec' id='abc'><nums>1</nums><name>x</name></r:Rec>",
				ExceptionDescriptor._xml_item_mismatch);
		// Rec in no namespace
		assertDecodeFails("<Rec id='7'><nums>1</nums><name>x</name></Rec>", ExceptionDescriptor._xml_invalid_start_tag);
	}

	/**
	 * An ENUMERATED value that is none of the enumerations of its type is refused with the error
	 * that tells so: the unknown enumerator that an identifier color does not know decodes to, and
	 * a value 7 of the type of color.
	 */
	@Test
	public void enumeratedValueOfNoEnumerationIsReported() throws Exception {
		Order order = (Order) decode(Example.getEXERCoder(), ORDER.replace("<green/>", "<purple/>"), new Order());
		Enumerated seven = new Enumerated(7) {
			public TypeInfo getTypeInfo() {
				return Line.Color.getStaticTypeInfo();
			}
		};
		for (AbstractData value : new AbstractData[] { order, seven }) {
			try {
				encode(Example.getEXERCoder(), value);
				fail("encoded " + value);
			} catch (EncodeFailedException e) {
				assertEquals(e.getMessage(), ExceptionDescriptor._not_enumerated.getReason(), e.getReason());
			}
		}
	}

	/** The traces show a huge INTEGER whole, and the text of an open type kept as it came. */
	@Test
	public void exerTracesHugeIntegersAndOpenTypes() throws Exception {
		Coder coder = Example.getEXERCoder();
		StringWriter out = new StringWriter();
		coder.enableEncoderDebugging();
		coder.enableDecoderDebugging();
		coder.setEncoderDebugOut(new PrintWriter(out, true));
		coder.setDecoderDebugOut(new PrintWriter(out, true));
		encode(coder, new HugeInteger(new BigInteger("123456789012345678901234567890")));
		decode(coder, "<Wrapper><id>2</id><value><Point><x>3</x><y>4</y></Point></value></Wrapper>", new Wrapper());
		assertTrue(out.toString(), out.toString().contains("\n  123456789012345678901234567890\n"));
		assertTrue(out.toString(), out.toString().contains("\n    <Point><x>3</x><y>4</y></Point>\n"));
	}

	/**
	 * Types whose own component or alternative types carry instructions while they have none:
	 * Opt ::= SEQUENCE { nums [LIST] SEQUENCE OF INTEGER OPTIONAL } with nums absent, and
	 * [LIST] SEQUENCE OF [USE-UNION] CHOICE { num INTEGER }.
	 */
	@Test
	public void exerEncodesTypesWithoutInstructionsAroundOnesWith() throws Exception {
		final SequenceInfo opt = new SequenceInfo(new Tags(new short[] { 16 }), new QName("exer", "Opt"),
				new QName("Example", "Opt"), 0, null, new Fields(new SequenceFieldInfo[] {
					new SequenceFieldInfo(new TypeInfoRef(Rec.Nums.getStaticTypeInfo()), "nums", 1, 3, null) }), 0, null, 0);
		Rec absent = new Rec() {
			public TypeInfo getTypeInfo() {
				return opt;
			}
		};
		assertEquals(DECLARATION + "<Opt/>", encode(Rec.Project.getEXERCoder(), absent));

		final ChoiceInfo union = new ChoiceInfo(new Tags(null, new XTags(XTags.cUSE_UNION)), new QName("exer", "U"),
				new QName("builtin", "CHOICE"), 0, null, new Fields(new FieldInfo[] {
					new FieldInfo(new TypeInfoRef(new QName("com.obvivia.asn1", "INTEGER")), "num", 0, 2) }), 0, null);
		final ContainerInfo list = new ContainerInfo(new Tags(new short[] { 16 }, new XTags(XTags.cLIST)),
				new QName("exer", "UL"), new QName("builtin", "SEQUENCE OF"), 0, null, null, new TypeInfoRef(union));
		Rec.Nums nums = new Rec.Nums() {
			public TypeInfo getTypeInfo() {
				return list;
			}
		};
		for (int i = 1; i <= 2; i++)
			nums.addElement(new Rec.Alt(new INTEGER(i), 1) {
				public TypeInfo getTypeInfo() {
					return union;
				}
			});
		assertEquals(DECLARATION + "<SEQUENCE_OF>\n  1 2\n</SEQUENCE_OF>", encode(Rec.Project.getEXERCoder(), nums));
	}

	/** A comment before the value of an empty UTF8String is written once, in its element. */
	@Test
	public void commentBeforeAnEmptyValueIsWrittenOnce() throws Exception {
		final VectorInfo commented = new VectorInfo(new Tags(new short[] { 12 }, new XTags(0, null, null,
				new XTagsProperties(null, null, null, null, null, null, new XPiORComment(null, "<!--c-->", null, null)))),
				new QName("com.obvivia.asn1", "UTF8String"), new QName("builtin", "UTF8String"), 0, null, null);
		UTF8String empty = new UTF8String("") {
			public TypeInfo getTypeInfo() {
				return commented;
			}
		};
		assertEquals(DECLARATION + "<UTF8String><!--c--></UTF8String>", encode(Rec.Project.getEXERCoder(), empty));
	}

	private static void assertDecodeFails(String text, ExceptionDescriptor expected) throws Exception {
		try {
			decode(Rec.Project.getEXERCoder(), text, new Rec());
			fail("decoded " + text);
		} catch (DecodeFailedException e) {
			assertEquals(e.getMessage(), expected.getReason(), e.getReason());
		}
	}

	private static String encode(Coder coder, AbstractData value) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(value, out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static AbstractData decode(Coder coder, String text, AbstractData type) throws Exception {
		return coder.decode(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), type);
	}
}
