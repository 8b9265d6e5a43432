package trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String16;

import example.Codec;
import example.Example;
import example.Main;
import example.Order;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** The encoder and decoder traces of the example's Order, one coder of each family. */
public class TraceTest {
	/**
	 * The tags and lengths of the BER encoding (BerDerTest.ORDER): 30 51, 80 02 1267 (4711),
	 * 81 03 "Ann", A4 29, 30 16 for the first Line, 30 0F for the second, 81 08 for the card inside
	 * A5 0A.
	 */
	static final String[] BER = { "Order SEQUENCE: tag = [UNIVERSAL 16] constructed; length = 81",
			"  id INTEGER: tag = [0] primitive; length = 2", "    4711",
			"  customer IA5String: tag = [1] primitive; length = 3", "    \"Ann\"",
			"  lines SEQUENCE OF: tag = [4] constructed; length = 41",
			"    Line SEQUENCE: tag = [UNIVERSAL 16] constructed; length = 22",
			"    Line SEQUENCE: tag = [UNIVERSAL 16] constructed; length = 15",
			"  payment : tag = [5] constructed; length = 10",
			"      card OCTET STRING: tag = [1] primitive; length = 8", "        '0102030405060708'H" };

	/** CER: the constructed values in indefinite length, each closed by its end-of-contents. */
	static final String[] CER = { "Order SEQUENCE: tag = [UNIVERSAL 16] constructed; length = indef",
			"  id INTEGER: tag = [0] primitive; length = 2", "    4711",
			"  lines SEQUENCE OF: tag = [4] constructed; length = indef",
			"    Line SEQUENCE: tag = [UNIVERSAL 16] constructed; length = indef", "    EOC",
			"    Line SEQUENCE: tag = [UNIVERSAL 16] constructed; length = indef", "    EOC", "  EOC",
			"  payment : tag = [5] constructed; length = indef", "  EOC", "EOC" };

	/**
	 * PER aligned (PerTest.ALIGNED): five root components present (urgent absent), their count
	 * not in the encoding; id in two octets with no length (0..65535); the length of customer
	 * encoded, its three octets; two Lines of five and three components; the card at index 1, its
	 * 8 octets with no length (SIZE (8)); 59 octets in all.
	 */
	static final String[] PER = { "Order SEQUENCE [extension root, fieldcount (not encoded) = 5]",
			"  id INTEGER [length (not encoded) = 2.0]", "    4711", "  customer IA5String [length = 3.0]",
			"    \"Ann\"", "  lines SEQUENCE OF [count = 2]",
			"    element 1 Line SEQUENCE [fieldcount (not encoded) = 5]",
			"    element 2 Line SEQUENCE [fieldcount (not encoded) = 3]", "  payment CHOICE [index = 1]",
			"    card OCTET STRING [length (not encoded) = 8.0]", "      '0102030405060708'H",
			"Total PDV length = 59.0" };

	/** XER and E-XER: each component with the name of its element and its value. */
	static final String[] XER = { "Order SEQUENCE [Order]", "  id INTEGER [id]", "    4711",
			"  customer IA5String [customer]", "    \"Ann\"", "    Line SEQUENCE [Line]",
			"      color Line-color ENUMERATED [color]", "        green", "  payment CHOICE [payment]",
			"    card OCTET STRING [card]", "      '0102030405060708'H" };

	@Test
	public void berAndCerTraceTagsLengthsAndContents() throws Exception {
		StringWriter[] ber = trace(Example.getBERCoder());
		assertLines(ber[0], BER);
		assertLines(ber[1], BER);
		StringWriter[] cer = trace(Example.getCERCoder());
		for (StringWriter out : cer) {
			assertLines(out, CER);
			List<String> lines = lines(out);
			assertEquals("EOC", lines.get(lines.size() - 1));
		}
	}

	@Test
	public void perTracesFieldsLengthsAndContents() throws Exception {
		StringWriter[] per = trace(Example.getPERAlignedCoder());
		assertLines(per[0], PER);
		assertLines(per[1], PER);
	}

	@Test
	public void xerTracesElementsAndContents() throws Exception {
		StringWriter[] xer = trace(Example.getXERCoder());
		assertLines(xer[0], XER);
		assertLines(xer[1], XER);
	}

	@Test
	public void exerTracesElementsAndContents() throws Exception {
		StringWriter[] exer = trace(Example.getEXERCoder());
		assertLines(exer[0], XER);
		assertLines(exer[1], XER);
	}

	/**
	 * A truncation limit of 2 set for the encoder cuts its values to two characters, arcs, octets
	 * (the card, whose indent is that of its family) and leaves the decoder's whole; with encoder
	 * debugging off, encoding writes nothing more while decoding still does.
	 */
	@Test
	public void encoderPropertiesAndDisablingChangeTheTrace() throws Exception {
		Object[][] families = { { Example.getBERCoder(), "        " }, { Example.getPERAlignedCoder(), "      " },
				{ Example.getXERCoder(), "      " }, { Example.getEXERCoder(), "      " } };
		for (Object[] family : families) {
			Coder coder = (Coder) family[0];
			Properties limit = new Properties();
			limit.setProperty("oss.tracer.TruncationLimit", "2");
			coder.setEncoderDebugProperties(limit);
			StringWriter[] out = trace(coder);
			assertLines(out[0], "    \"An\" -- truncated --", "        { 1 3 } -- truncated --",
					family[1] + "'0102'H -- truncated --");
			assertLines(out[1], "    \"Ann\"", "        { 1 3 6 1 4 1 }", family[1] + "'0102030405060708'H");

			coder.disableEncoderDebugging();
			int encoderTrace = out[0].getBuffer().length();
			int decoderTrace = out[1].getBuffer().length();
			Codec.decode(coder, Codec.encode(coder, Main.sampleOrder()), new Order());
			assertEquals(encoderTrace, out[0].getBuffer().length());
			assertEquals(2 * decoderTrace, out[1].getBuffer().length());
		}
	}

	/**
	 * A UTF8String holds the UTF-8 octets of its characters, one a char: the account "h\u00E9llo"
	 * in six octets (\u00E9 is C3 A9) is traced as its five characters by the BER, CER, XER and E-XER
	 * encoders and the BER, CER and XER decoders.
	 */
	@Test
	public void utf8StringsAreTracedAsTheirCharacters() throws Exception {
		Order order = Main.sampleOrder();
		order.setPayment(Order.Payment.createWithAccount(new UTF8String("h\u00C3\u00A9llo")));
		StringWriter[] ber = trace(Example.getBERCoder(), order);
		StringWriter[] cer = trace(Example.getCERCoder(), order);
		for (StringWriter out : new StringWriter[] { ber[0], ber[1], cer[0], cer[1] })
			assertLines(out, "      account UTF8String: tag = [2] primitive; length = 6", "        \"h\u00E9llo\"");
		StringWriter[] xer = trace(Example.getXERCoder(), order);
		for (StringWriter out : new StringWriter[] { xer[0], xer[1], trace(Example.getEXERCoder(), order)[0] })
			assertLines(out, "    account UTF8String [account]", "      \"h\u00E9llo\"");
	}

	/**
	 * A value of each type that some coders once traced with nothing under its line: BER, DER and
	 * CER trace the BMPString's characters, PER its UTF8String's length and characters, E-XER the
	 * BOOLEAN, and in its decoder also the named bits and the UTF8String; each encoder and decoder
	 * trace shows every value.
	 */
	@Test
	public void everyCoderTracesEveryValue() throws Exception {
		BMPString bmp = new BMPString();
		bmp.setValue("\u03A9mega");
		Kinds kinds = new Kinds(bmp, new UTF8String("h\u00C3\u00A9llo"), true, new BitString(new byte[] { (byte) 0xA0 }, 3));
		for (Coder coder : new Coder[] { Example.getBERCoder(), Example.getDERCoder(), Example.getCERCoder(),
				Example.getPERAlignedCoder(), Example.getPERUnalignedCoder(), Example.getEXERCoder() }) {
			for (StringWriter out : trace(coder, kinds, new Kinds()))
				assertLines(out, "    \"\u03A9mega\"", "    \"h\u00E9llo\"", "    TRUE", "    '101'B");
		}
	}

	/**
	 * A UTF8String held as characters (UTF8String16) is traced by PER with the length of its
	 * UTF-8 octets, as one held as octets is: "h\u00E9llo" takes 6 octets, not 5.
	 */
	@Test
	public void perTracesTheOctetLengthOfAUTF8String() throws Exception {
		for (Coder coder : new Coder[] { Example.getPERAlignedCoder(), Example.getPERUnalignedCoder() }) {
			for (StringWriter out : trace(coder, new UTF8String16("h\u00E9llo"), new UTF8String16()))
				assertLines(out, "UTF8String [length = 6.0]", "  \"h\u00E9llo\"");
		}
	}

	/** Encodes and decodes the Order with encoder and decoder debugging on; answers the two traces. */
	private static StringWriter[] trace(Coder coder) throws Exception {
		return trace(coder, Main.sampleOrder());
	}

	/** Encodes and decodes the order with encoder and decoder debugging on; answers the two traces. */
	private static StringWriter[] trace(Coder coder, Order order) throws Exception {
		return trace(coder, order, new Order());
	}

	/** Encodes the value and decodes it into the other with encoder and decoder debugging on. */
	private static StringWriter[] trace(Coder coder, AbstractData value, AbstractData into) throws Exception {
		StringWriter[] out = { new StringWriter(), new StringWriter() };
		coder.enableEncoderDebugging();
		coder.enableDecoderDebugging();
		coder.setEncoderDebugOut(new PrintWriter(out[0], true));
		coder.setDecoderDebugOut(new PrintWriter(out[1], true));
		Codec.decode(coder, Codec.encode(coder, value), into);
		return out;
	}

	private static List<String> lines(StringWriter out) {
		return Arrays.asList(out.toString().split("\\R"));
	}

	/** Checks that the trace holds the expected lines, whole and in this order. */
	private static void assertLines(StringWriter out, String... expected) {
		List<String> lines = lines(out);
		int at = 0;
		for (String line : expected) {
			int found = lines.subList(at, lines.size()).indexOf(line);
			assertTrue("no line [" + line + "] after line " + at + " of\n" + out, found >= 0);
			at += found + 1;
		}
	}
}
