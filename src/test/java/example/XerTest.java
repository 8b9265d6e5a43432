package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.OctetString;
import com.obvivia.coders.xer.XerWriter;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import open.V1;

import org.junit.Test;

/** The example's Order, and values of their own, through XERCoder and CXERCoder (X.693). */
public class XerTest {
	/**
	 * Basic XER: an XML declaration, the elements named after the type and its components, BOOLEAN
	 * and ENUMERATED values as empty elements, REAL in its XER form, BIT STRING as bits, OCTET
	 * STRING as hex, the CHOICE as the element of its alternative.
	 */
	static final String XER = String.join("\n",
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
			"<Order>",
			"  <id>4711</id>",
			"  <customer>Ann</customer>",
			"  <placed>20261217120000Z</placed>",
			"  <lines>",
			"    <Line>",
			"      <item>1.3.6.1.4.1</item>",
			"      <qty>3</qty>",
			"      <price>2.5E0</price>",
			"      <color><green/></color>",
			"      <flags>1010</flags>",
			"    </Line>",
			"    <Line>",
			"      <item>1.3.6.1.4.2</item>",
			"      <qty>1</qty>",
			"      <price>-7.5E-1</price>",
			"    </Line>",
			"  </lines>",
			"  <payment>",
			"    <card>01020304 05060708</card>",
			"  </payment>",
			"</Order>");

	/** Canonical XER: no declaration, no white space between tags, the DEFAULT value left out. */
	static final String CXER = "<Order><id>4711</id><customer>Ann</customer><placed>20261217120000Z</placed>"
			+ "<lines><Line><item>1.3.6.1.4.1</item><qty>3</qty><price>2.5E0</price><color><green/></color>"
			+ "<flags>1010</flags></Line><Line><item>1.3.6.1.4.2</item><qty>1</qty><price>-7.5E-1</price></Line>"
			+ "</lines><payment><card>0102030405060708</card></payment></Order>";

	@Test
	public void xerEncodesAndDecodesTheOrder() throws Exception {
		roundTrip(Example.getXERCoder(), Main.sampleOrder(), XER);
	}

	@Test
	public void cxerEncodesAndDecodesTheOrderWithoutItsDefault() throws Exception {
		Order order = Main.sampleOrder();
		order.setUrgent(false);
		roundTrip(Example.getCXERCoder(), order, CXER);
	}

	private static void roundTrip(Coder coder, Order order, String expected) throws Exception {
		byte[] encoding = Codec.encode(coder, order);
		assertEquals(expected, new String(encoding, StandardCharsets.UTF_8));
		order.deleteUrgent();
		assertEquals(order, Codec.decode(coder, encoding, new Order()));
	}

	/** An empty BIT STRING or OCTET STRING, written with a start and an end tag or as an empty element. */
	@Test
	public void emptyBitAndOctetStringsDecodeInBothForms() throws Exception {
		for (String text : new String[] { "<BIT_STRING></BIT_STRING>", "<BIT_STRING/>" })
			assertEquals(new BitString(new byte[0], 0),
					Codec.decode(Example.getXERCoder(), text.getBytes(StandardCharsets.UTF_8), new BitString()));
		for (String text : new String[] { "<OCTET_STRING></OCTET_STRING>", "<OCTET_STRING/>" })
			assertEquals(new OctetString(new byte[0]),
					Codec.decode(Example.getXERCoder(), text.getBytes(StandardCharsets.UTF_8), new OctetString()));
	}

	/**
	 * CXER writes the components of a SET in the canonical order of their tags, a [0], m [1], z [2]
	 * (X.680 8.6), as DER and CER do; basic XER in the order of its fields.
	 */
	@Test
	public void cxerWritesTheComponentsOfASetInTheOrderOfTheirTags() throws Exception {
		Trio trio = new Trio(7, true, "x");
		byte[] cxer = Codec.encode(Example.getCXERCoder(), trio);
		assertEquals("<Trio><a><true/></a><m>x</m><z>7</z></Trio>", new String(cxer, StandardCharsets.UTF_8));
		assertEquals(trio, Codec.decode(Example.getCXERCoder(), cxer, new Trio()));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Trio>\n  <z>7</z>\n  <a><true/></a>\n  <m>x</m>\n</Trio>",
				new String(Codec.encode(Example.getXERCoder(), trio), StandardCharsets.UTF_8));
	}

	/** Minus zero is written -0 (X.693) and decodes to minus zero, as in BER, PER and E-XER. */
	@Test
	public void minusZeroKeepsItsSign() throws Exception {
		Coder[] coders = { Example.getXERCoder(), Example.getCXERCoder() };
		String[] texts = { "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<REAL>-0</REAL>", "<REAL>-0</REAL>" };
		for (int i = 0; i < coders.length; i++) {
			byte[] encoding = Codec.encode(coders[i], new DecimalReal("-0"));
			assertEquals(texts[i], new String(encoding, StandardCharsets.UTF_8));
			assertEquals("-0.0", ((DecimalReal) Codec.decode(coders[i], encoding, new DecimalReal())).decimalValue());
		}
	}

	@Test
	public void xerDecoderReportsBadDocuments() throws Exception {
		assertDecodeFails(XER.replace("customer>", "client>"), ExceptionDescriptor._xml_unknown_field);
		assertDecodeFails(XER.replace("</Order>", ""), ExceptionDescriptor._more_input);
		assertDecodeFails(XER.replace("  <placed>", "  <urgent><yes/></urgent>\n  <placed>"),
				ExceptionDescriptor._xml_invalid_bool);
	}

	private static void assertDecodeFails(String document, ExceptionDescriptor expected) throws Exception {
		try {
			Codec.decode(Example.getXERCoder(), document.getBytes(StandardCharsets.UTF_8), new Order());
			fail("decoded " + document);
		} catch (DecodeFailedException e) {
			assertEquals(e.getMessage(), expected.getReason(), e.getReason());
		}
	}

	/** A value that stops inside its last version bracket, whose remaining member is OPTIONAL. */
	@Test
	public void sequenceEndingInsideItsLastVersionBracketDecodes() throws Exception {
		String text = "<Bracket><a>1</a><b>2</b></Bracket>";
		assertEquals(new Bracket(1, 2),
				Codec.decode(Example.getXERCoder(), text.getBytes(StandardCharsets.UTF_8), new Bracket()));
	}

	/** A relay-safe value kept in serialized form and read back relays its unknown extension. */
	@Test
	public void storedRelaySafeValueIsRelayed() throws Exception {
		String text = String.join("\n", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<V>", "  <a>5</a>",
				"  <b><true/></b>", "</V>");
		V1 decoded = (V1) Codec.decode(Example.getXERCoder(), text.getBytes(StandardCharsets.UTF_8), new V1());
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(stored)) {
			out.writeObject(decoded);
		}
		V1 read = (V1) new ObjectInputStream(new ByteArrayInputStream(stored.toByteArray())).readObject();
		assertEquals(text, new String(Codec.encode(Example.getXERCoder(), read), StandardCharsets.UTF_8));
	}

	/**
	 * A character outside the basic plane, a surrogate pair in Java, is written as one 4-byte
	 * UTF-8 sequence; a character reference beyond 32 bits is refused, not wrapped round.
	 */
	@Test
	public void charactersBeyondTheBasicPlaneAndOverlongReferences() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		XerWriter writer = new XerWriter(sink);
		writer.write("a\uD83D\uDE00b");
		writer.flush();
		assertEquals("61F09F988062", Codec.hex(sink.toByteArray()));
		// 4294967361 and 0x100000041 are 2^32 + 65, 'A' once wrapped to 32 bits
		for (String reference : new String[] { "&#4294967361;", "&#x100000041;" }) {
			String text = "<IA5String>" + reference + "</IA5String>";
			try {
				Codec.decode(Example.getXERCoder(), text.getBytes(StandardCharsets.UTF_8), new IA5String());
				fail("decoded " + text);
			} catch (DecodeFailedException e) {
				assertEquals(e.getMessage(), ExceptionDescriptor._xml_inv_ch_seq.getReason(), e.getReason());
			}
		}
	}
}
