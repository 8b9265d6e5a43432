package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.util.ExceptionDescriptor;

import java.util.Arrays;

import org.junit.Test;

/** The example's Order through PERAlignedCoder and PERUnalignedCoder (X.691). */
public class PerTest {
	/**
	 * Extension bit 0 and the bit of urgent (absent), padding; id in two octets; the length of
	 * customer (5 bits), padding, its three characters in 8 bits each; placed with its octet
	 * length; the count of lines (4 bits) and the bitmap of the first Line (2 bits), padding; its
	 * item, qty (two octets), price; color (extension bit and 2 bits), flags (4 bits) and the bitmap
	 * of the second Line; ...; the index of card (2 bits), padding, its 8 octets.
	 */
	static final String ALIGNED = "00 1267 10 416E6E 0F 3230323631323137313230303030 5A"
			+ " 1C 05 2B06010401 0002 03 80FF05 34 00 05 2B06010402 0000 03 C0FE03 40 0102030405060708";

	/** The same without padding, the characters of customer in 7 bits. */
	static final String UNALIGNED = "0499C507 76E0F64C 193662C9 8B762C98 3060C2D0 E0A560C0 20802010"
			+ " 1C07F829 A014AC18 04100800 03C0FE03 404080C1 014181C2 00";

	@Test
	public void perAlignedEncodesAndDecodesTheOrder() throws Exception {
		roundTrip(Example.getPERAlignedCoder(), ALIGNED);
	}

	@Test
	public void perUnalignedEncodesAndDecodesTheOrder() throws Exception {
		roundTrip(Example.getPERUnalignedCoder(), UNALIGNED);
	}

	private static void roundTrip(Coder coder, String expected) throws Exception {
		Order order = Main.sampleOrder();
		byte[] encoding = Codec.encode(coder, order);
		assertEquals(Codec.hex(Codec.hex(expected)), Codec.hex(encoding));
		assertEquals(order, Codec.decode(coder, encoding, new Order()));
	}

	@Test
	public void perDecoderReportsBadEncodings() throws Exception {
		byte[] good = Codec.hex(ALIGNED);
		assertDecodeFails(Arrays.copyOf(good, good.length / 2), ExceptionDescriptor._more_input);
		// the index of the payment set to 3, past its three alternatives
		byte[] badChoice = good.clone();
		badChoice[good.length - 9] = (byte) 0xC0;
		assertDecodeFails(badChoice, ExceptionDescriptor._bad_choice);
	}

	private static void assertDecodeFails(byte[] encoding, ExceptionDescriptor expected) throws Exception {
		try {
			Codec.decode(Example.getPERAlignedCoder(), encoding, new Order());
			fail("decoded " + Codec.hex(encoding));
		} catch (DecodeFailedException e) {
			assertEquals(e.getMessage(), expected.getReason(), e.getReason());
		}
	}
}
