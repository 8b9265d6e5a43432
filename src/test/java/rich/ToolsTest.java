/*
 * Exercises the tooling around the example's coders on its sample order. One test captures
 * standard output while the test engine runs the order through every coder, then checks the
 * report. Another damages one octet of a PER-aligned encoding and checks what the rich decoder
 * exception keeps of the fields decoded before the damage. Others check the bit offsets that
 * decoding with positions reports for the customer, that a short benchmark times both directions,
 * and that each coder refuses to encode or decode the type flagged rigorous.
 */
package rich;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivia.asn1.AbstractDataWithPositions;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.EncodeFailedException;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.OssTestEngine;
import com.obvivia.asn1.Position;
import com.obvivia.asn1.TestValue;
import com.obvivia.coders.RichDecoderException;
import com.obvivia.util.Benchmark;
import com.obvivia.util.ExceptionDescriptor;

import example.Codec;
import example.Example;
import example.Main;
import example.Order;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The test engine, rich decoder exceptions, decoding with positions, Benchmark and the licence
 * check, through the example's project.
 */
public class ToolsTest {
	@Test
	public void testEngineRunsTheOrderThroughEveryCoder() throws Exception {
		// Each entry pairs a name at index 0 with a coder at index 1; the engine takes only the
		// coders.
		Object[][] named = Main.coders();
		Coder[] coders = new Coder[named.length];
		for (int i = 0; i < coders.length; i++)
			coders[i] = (Coder) named[i][1];
		OssTestEngine engine = new OssTestEngine();
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		PrintStream out = System.out;
		int result;
		// The engine prints its report to standard output; the finally block puts the original
		// stream back even if a coder throws.
		System.setOut(new PrintStream(report, true, "UTF-8"));
		try {
			engine.testValues(coders, new TestValue[] { new TestValue(Main.sampleOrder(), "Example.sample_order", "example.Order", 0) }, false);
			result = engine.getTestResults();
		} finally {
			System.setOut(out);
		}
		String text = report.toString("UTF-8");
		// The captured report serves as the failure message, so a failing run shows what the
		// engine printed.
		assertEquals(text, 0, result);
		assertFalse(text, text.contains("failed"));
		// every coder reaches the last step
		assertEquals(text, coders.length, text.split("Value comparison succeeded", -1).length - 1);
	}

	@Test
	public void richExceptionHoldsTheFieldsDecodedBeforeTheDamage() throws Exception {
		Coder coder = Example.getPERAlignedCoder();
		byte[] damaged = Codec.encode(coder, Main.sampleOrder());
		// octet 23 (after id, customer and the 15 octets of placed) is 1C: the count of lines less
		// one (0001) and the bitmap of the first Line (11); 1111 makes 16 lines, past SIZE (1..10)
		damaged[23] = (byte) 0xFC;
		// Enabled before decode so that the thrown exception carries the partly decoded Order,
		// which getBackTrace exposes.
		coder.enableRichDecoderExceptions();
		try {
			coder.decode(new ByteArrayInputStream(damaged), new Order());
			fail("decoded a damaged Order");
		} catch (DecodeFailedException e) {
			assertEquals(ExceptionDescriptor._sizeConstraint.getReason(), e.getReason());
			assertEquals("The value violates its size constraint: length = 16; in field 'lines' (SEQUENCE OF) in type Order",
					e.getMessage());
			Order partial = (Order) ((RichDecoderException) e.getBackTrace()).getDecodedData();
			assertEquals(4711, partial.getId());
			assertEquals("Ann", partial.getCustomer().stringValue());
			assertFalse(partial.hasUrgent());
			assertEquals(Main.sampleOrder().getPlaced(), partial.getPlaced());
			// Decoding stopped at the count of lines, so no Line was kept and payment, which comes
			// after lines, was never reached.
			assertEquals(0, partial.getLines().getSize());
			assertNull(partial.getPayment());
		}
	}

	@Test
	public void decodeWithPositionsGivesTheBitsOfTheCustomer() throws Exception {
		// BER: 30 51, 80 02 12 67, 81 03 then "Ann" in octets 8 to 10
		assertCustomerAt(Example.getBERCoder(), 64);
		// PER aligned: 00, 12 67, the length 10 (00010 and padding), then "Ann" in octets 4 to 6
		assertCustomerAt(Example.getPERAlignedCoder(), 32);
	}

	/**
	 * Encodes the sample order, decodes it with positions and looks up the customer's position;
	 * offsets and sizes are in bits, so octet 8 gives 64, octet 4 gives 32, and the three octets
	 * of "Ann" give 24.
	 */
	private static void assertCustomerAt(Coder coder, int offset) throws Exception {
		byte[] encoding = Codec.encode(coder, Main.sampleOrder());
		AbstractDataWithPositions result = coder.decodeWithPositions(new ByteArrayInputStream(encoding), new Order());
		Position customer = result.getPositions().get(((Order) result.getDecodedValue()).getCustomer());
		assertEquals(offset, customer.getOffset());
		assertEquals(24, customer.getSize());
	}

	@Test
	public void benchmarkTimesBerEncodingAndDecoding() {
		Benchmark benchmark = new Benchmark(Main.sampleOrder(), Example.getBERCoder());
		// Short warm-up and sampling periods; the test checks only that both directions ran
		// without an exit status and took measurable time.
		benchmark.setWarmupTime(20);
		benchmark.setSamplingTime(50);
		benchmark.run();
		assertNull(benchmark.encodeExitStatus());
		assertNull(benchmark.decodeExitStatus());
		assertTrue(benchmark.averageEncodeTiming() > 0);
		assertTrue(benchmark.averageDecodeTiming() > 0);
	}

	@Test
	public void everyCoderRefusesARigorousTypeWithoutALicence() throws Exception {
		int uae = ExceptionDescriptor._uae.getReason();
		for (Object[] named : Main.coders()) {
			Coder coder = (Coder) named[1];
			// the same value, of the plain INTEGER, in this coder's encoding
			byte[] encoding = Codec.encode(coder, new INTEGER(5));
			try {
				coder.encode(new RigorousInt(5), new ByteArrayOutputStream());
				fail(named[0] + " encoded a rigorous type");
			} catch (EncodeFailedException e) {
				assertEquals(named[0] + ": " + e.getMessage(), uae, e.getReason());
			}
			try {
				coder.decode(new ByteArrayInputStream(encoding), new RigorousInt());
				fail(named[0] + " decoded a rigorous type");
			} catch (DecodeFailedException e) {
				assertEquals(named[0] + ": " + e.getMessage(), uae, e.getReason());
			}
		}
	}
}
