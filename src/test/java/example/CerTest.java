/*
 * Runs the sample Order and a long OCTET STRING through the CER coder, comparing the octets with
 * spelled-out hex and decoding them back. It also feeds the decoder broken end-of-contents octets
 * and checks the reason it reports.
 */
package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.OctetString;
import com.obvivia.util.ExceptionDescriptor;

import org.junit.Test;

/** The example's Order and long strings through CERCoder (X.690 clause 9). */
public class CerTest {
	/** Constructed values in indefinite length, each closed by end-of-contents octets. */
	static final String ORDER = "3080 8002 1267 8103 416E6E 830F 3230323631323137313230303030 5A"
			+ " A480 3080 8005 2B06010401 8101 03 8203 80FF05 8301 01 8402 04A0 0000"
			+ " 3080 8005 2B06010402 8101 01 8203 C0FE03 0000 0000"
			+ " A580 8108 0102030405060708 0000"
			+ " 0000";

	@Test
	public void cerEncodesAndDecodesTheOrder() throws Exception {
		Order order = Main.sampleOrder();
		byte[] encoding = Codec.encode(Example.getCERCoder(), order);
		// Codec.hex parses the spaced constant and prints it again, so both sides are compared in
		// the same printed form.
		assertEquals(Codec.hex(Codec.hex(ORDER)), Codec.hex(encoding));
		assertEquals(order, Codec.decode(Example.getCERCoder(), encoding, new Order()));
	}

	@Test
	public void longOctetStringIsSplitIntoSegmentsOf1000() throws Exception {
		byte[] octets = new byte[2500];
		for (int i = 0; i < octets.length; i++)
			octets[i] = (byte) i;
		byte[] encoding = Codec.encode(Example.getCERCoder(), new OctetString(octets));
		// The 2500 octets split as 1000, 1000 and 500: 2 octets of outer header, a 4-octet header
		// for each of the 3 segments, the contents, and 2 end-of-contents octets, 2516 in all.
		assertEquals(2 + 3 * 4 + 2500 + 2, encoding.length);
		assertEquals("24800482" + "03E8", Codec.hex(encoding).substring(0, 12));
		// The second segment header follows the first header and its 1000 octets, at offset 1006.
		// The third sits 1004 further on, at 2010, and the closing octets follow its 500 octets,
		// at 2514.
		assertEquals("048203E8", Codec.hex(encoding).substring(2 * 1006, 2 * 1010));
		assertEquals("048201F4", Codec.hex(encoding).substring(2 * 2010, 2 * 2014));
		assertEquals("0000", Codec.hex(encoding).substring(2 * 2514));
		OctetString decoded = (OctetString) Codec.decode(Example.getCERCoder(), encoding, new OctetString());
		assertArrayEquals(octets, decoded.byteArrayValue());

		// A value of exactly 1000 octets fits one segment, so it starts directly with a primitive
		// header instead of the constructed 2480.
		byte[] short1000 = Codec.encode(Example.getCERCoder(), new OctetString(new byte[1000]));
		assertEquals("048203E8", Codec.hex(short1000).substring(0, 8));
	}

	@Test
	public void cerDecoderChecksTheEndOfContents() throws Exception {
		String good = Codec.hex(Codec.hex(ORDER));
		// the last end-of-contents written 00 01
		assertDecodeFails(good.substring(0, good.length() - 4) + "0001", ExceptionDescriptor._non_std_eoc);
		// another value where the end-of-contents of the explicit tag [5] of the payment should stand
		assertDecodeFails(good.replace("01020304050607080000", "01020304050607080500"), ExceptionDescriptor._expec_eoc);
	}

	private static void assertDecodeFails(String encoding, ExceptionDescriptor expected) throws Exception {
		try {
			Codec.decode(Example.getCERCoder(), Codec.hex(encoding), new Order());
			fail("decoded " + encoding);
		} catch (DecodeFailedException e) {
			assertEquals(e.getMessage(), expected.getReason(), e.getReason());
		}
	}
}
