package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.obvivia.asn1.BMPString;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.UniversalString;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.MemberListElement;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SingleValueConstraint;
import com.obvivia.metadata.SizeConstraint;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import org.junit.Test;

/** The example's Order through BERCoder and DERCoder (X.690). */
public class BerDerTest {
	/** The Order as X.690 gives it: both encoders write it so, having no DEFAULT value in it. */
	static final String ORDER = "3051 8002 1267 8103 416E6E 830F 3230323631323137313230303030 5A"
			+ " A429 3016 8005 2B06010401 8101 03 8203 80FF05 8301 01 8402 04A0"
			+ " 300F 8005 2B06010402 8101 01 8203 C0FE03"
			+ " A50A 8108 0102030405060708";

	@Test
	public void berEncodesAndDecodesTheOrder() throws Exception {
		Order order = Main.sampleOrder();
		byte[] encoding = Codec.encode(Example.getBERCoder(), order);
		assertEquals(Codec.hex(Codec.hex(ORDER)), Codec.hex(encoding));
		assertEquals(order, Codec.decode(Example.getBERCoder(), encoding, new Order()));
	}

	@Test
	public void derLeavesOutTheDefaultValueThatBerWrites() throws Exception {
		Order order = Main.sampleOrder();
		order.setUrgent(false);
		String ber = Codec.hex(Codec.encode(Example.getBERCoder(), order));
		assertEquals("305480021267810341" + "6E6E820100830F", ber.substring(0, 32));
		byte[] der = Codec.encode(Example.getDERCoder(), order);
		assertArrayEquals(Codec.hex(ORDER), der);
		order.setUrgent(true);
		der = Codec.encode(Example.getDERCoder(), order);
		assertEquals("305480021267810341" + "6E6E8201FF830F", Codec.hex(der).substring(0, 32));
		assertEquals(order, Codec.decode(Example.getDERCoder(), der, new Order()));
	}

	@Test
	public void universalStringHasFourOctetsACharacter() throws Exception {
		// "Abé": UNIVERSAL 28, length 12, each character in four octets, most significant first
		// (X.690 8.23.7)
		UniversalString abe = new UniversalString("Ab\u00E9");
		for (Coder coder : new Coder[] { Example.getBERCoder(), Example.getDERCoder() }) {
			byte[] encoding = Codec.encode(coder, abe);
			assertEquals("1C0C" + "00000041" + "00000062" + "000000E9", Codec.hex(encoding));
			assertEquals(abe, Codec.decode(coder, encoding, new UniversalString()));
		}
	}

	@Test
	public void berDecoderReportsBadEncodings() throws Exception {
		byte[] good = Codec.hex(ORDER);
		byte[] wrongTag = good.clone();
		wrongTag[0] = 0x31;
		assertDecodeFails(wrongTag, ExceptionDescriptor._tag_mismatch);
		byte[] pastTheEnd = good.clone();
		pastTheEnd[1] = 0x60;
		assertDecodeFails(pastTheEnd, ExceptionDescriptor._more_input);
		// urgent [2] BOOLEAN written in two octets: 82 02 FF FF after the customer
		String longBoolean = Codec.hex(good).replace("3051", "3055").replace("416E6E830F", "416E6E8202FFFF830F");
		assertDecodeFails(Codec.hex(longBoolean), ExceptionDescriptor._inval_enc);
	}

	/**
	 * BIT STRING { a(0) } (SIZE (n)): a value shorter than n is padded with zero bits up to n, in
	 * DER and CER alike; 8 bits padded to 12 take a second octet, and bits standing past the
	 * value's size are not written.
	 */
	@Test
	public void derAndCerPadNamedBitsToTheSize() throws Exception {
		for (Coder coder : new Coder[] { Example.getDERCoder(), Example.getCERCoder() }) {
			assertEquals("0303048000", Codec.hex(Codec.encode(coder, namedBits(new byte[] { (byte) 0x80 }, 8, 12))));
			assertEquals("030200E0", Codec.hex(Codec.encode(coder, namedBits(new byte[] { (byte) 0xFF }, 3, 8))));
		}
	}

	/** A BMPString in two OCTET STRING segments, decoded by the coder that has just decoded bits with 4 unused. */
	@Test
	public void berDecodesSegmentedBmpStringAfterUnusedBits() throws Exception {
		Coder coder = Example.getBERCoder();
		BitString bits = (BitString) Codec.decode(coder, Codec.hex("030204A0"), new BitString());
		assertEquals(4, bits.getSize());
		BMPString text = (BMPString) Codec.decode(coder, Codec.hex("3E08 04020041 04020062"), new BMPString());
		assertEquals("Ab", text.stringValue());
	}

	/** Grouped { a 1, b 2 } (c of the extension addition group left out) read as X.690 gives it. */
	@Test
	public void berDecodesAGroupWithItsLastOptionalFieldLeftOut() throws Exception {
		Bracket value = (Bracket) Codec.decode(Example.getBERCoder(), Codec.hex("3006 800101 810102"), new Bracket());
		assertEquals(new INTEGER(2), value.getComponent(1));
		assertFalse(value.componentIsPresent(2));
	}

	private static BitString namedBits(byte[] octets, int size, int bound) {
		final TypeInfo info = new BitStringInfo(new Tags(new short[] { 3 }), new QName("com.obvivia.asn1", "BitString"),
				new QName("builtin", "BIT STRING"), 2, new SizeConstraint(new SingleValueConstraint(new INTEGER(bound))),
				new Bounds((long) bound, (long) bound), new MemberList(new MemberListElement[] { new MemberListElement("a", 0) }));
		return new BitString(octets, size) {
			public TypeInfo getTypeInfo() {
				return info;
			}
		};
	}

	private static void assertDecodeFails(byte[] encoding, ExceptionDescriptor expected) throws Exception {
		try {
			Codec.decode(Example.getBERCoder(), encoding, new Order());
			fail("decoded " + Codec.hex(encoding));
		} catch (DecodeFailedException e) {
			assertEquals(e.getMessage(), expected.getReason(), e.getReason());
		}
	}
}
