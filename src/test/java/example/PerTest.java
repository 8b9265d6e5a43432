package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.EncodeFailedException;
import com.obvivia.asn1.INTEGER;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.SequenceOf;
import com.obvivia.asn1.UniversalString;
import com.obvivia.metadata.AbstractBounds;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.PAInfo;
import com.obvivia.metadata.PERTime;
import com.obvivia.metadata.PropertySettingsConstraint;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.SizeConstraint;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TimeInfo;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.TypeInfoRef;
import com.obvivia.metadata.ValueRangeConstraint;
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
		roundTrip(coder, Main.sampleOrder(), new Order(), expected);
	}

	private static void roundTrip(Coder coder, AbstractData value, AbstractData empty, String expected)
			throws Exception {
		byte[] encoding = Codec.encode(coder, value);
		assertEquals(Codec.hex(Codec.hex(expected)), Codec.hex(encoding));
		assertEquals(value, Codec.decode(coder, encoding, empty));
	}

	/**
	 * UniversalString (X.691 clause 30): unconstrained, its 2^32 characters take 32 bits each
	 * after the length, in both variants. With SIZE (3) and FROM ("a".."z"), no length, and the 26
	 * characters take 8 bits aligned, as their values ("z" fits in 8 bits), and 5 bits unaligned,
	 * as their indices ("z" does not fit in 5): 00000 00001 00010.
	 */
	@Test
	public void perCodesUniversalString() throws Exception {
		TypeInfo info = new KMCStringInfo(new Tags(new short[] { 28 }), new QName("com.obvivia.asn1",
				"UniversalString"), new QName("builtin", "UniversalString"), 0, null, new Bounds(3L, 3L),
				new PAInfo(new int[] { 'a', 'z' }));
		for (Coder coder : new Coder[] { Example.getPERAlignedCoder(), Example.getPERUnalignedCoder() })
			roundTrip(coder, new UniversalString("abc"), new UniversalString(), "03 00000061 00000062 00000063");
		roundTrip(Example.getPERAlignedCoder(), universal("abc", info), universal("", info), "616263");
		roundTrip(Example.getPERUnalignedCoder(), universal("abc", info), universal("", info), "0044");
	}

	/**
	 * TIME (SETTINGS "Basic=Rec-Interval Interval-type=SE SE-point=Date Date=YMD Year=Basic
	 * Recurrence=R2") by X.691 clause 32 as REC-START-END-DATE-INTERVAL-ENCODING: the bit of the
	 * OPTIONAL recurrence, the recurrence 5 as an unconstrained INTEGER (01 05), then start and end
	 * as DATE-ENCODING: the near-future index 01 of the year, 2026-2021 in one octet (aligned), the
	 * month-1 in 4 bits and the day-1 in 5.
	 */
	@Test
	public void perCodesARecurringInterval() throws Exception {
		// the bits of Rec-Interval, YMD, Year=Basic, SE, SE-point=Date, Rn (see TimeSettings)
		TimeSettings settings = new TimeSettings(0x10 | 0x160 | 0x400 | 0x400000 | 0x2000000 | 0x20000000, 0, 0, 2);
		TypeInfo info = new TimeInfo(new Tags(new short[] { 14 }), new QName("com.obvivia.asn1", "ISO8601String"),
				new QName("builtin", "TIME"), 0, new PropertySettingsConstraint(settings), settings,
				new PERTime(PERTime.cREC_START_END_DATE_INTERVAL, PERTime.cDATE, 0));
		String value = "R05/2026-12-17/2026-12-31";
		// 1 00000001 00000101, 01 00000101 1011 10000, 01 00000101 1011 11110
		roundTrip(Example.getPERUnalignedCoder(), time(value, info), time("", info), "8082A0B70416FC");
		roundTrip(Example.getPERAlignedCoder(), time(value, info), time("", info), "800105 4005B8 2005BF00");
	}

	/**
	 * SEQUENCE (SIZE (1..MAX)) OF INTEGER: its count is an unconstrained length (X.691 clause
	 * 20.6), so the octet 00 reads as an empty list, which both variants refuse to decode, even
	 * with constraint checking off, as they refuse to encode it; one element (01 01 05) is fine.
	 */
	@Test
	public void perRefusesAnEmptyListBelowItsLowerBound() throws Exception {
		for (Coder coder : new Coder[] { Example.getPERAlignedCoder(), Example.getPERUnalignedCoder() }) {
			coder.disableDecoderConstraints();
			Nums one = new Nums();
			one.addElement(new INTEGER(5));
			roundTrip(coder, one, new Nums(), "01 01 05");
			try {
				Codec.encode(coder, new Nums());
				fail("encoded an empty list");
			} catch (EncodeFailedException e) {
				assertEquals(ExceptionDescriptor._sizeConstraint.getReason(), e.getReason());
			}
			try {
				Codec.decode(coder, Codec.hex("00"), new Nums());
				fail("decoded an empty list");
			} catch (DecodeFailedException e) {
				assertEquals(e.getMessage(), ExceptionDescriptor._sizeConstraint.getReason(), e.getReason());
			}
		}
	}

	/** SEQUENCE (SIZE (1..MAX)) OF INTEGER. */
	public static class Nums extends SequenceOf {
		public AbstractData createInstance() {
			return new INTEGER();
		}

		public TypeInfo getTypeInfo() {
			return c_typeinfo;
		}

		private static final TypeInfo c_typeinfo = new ContainerInfo(new Tags(new short[] { 16 }),
				new QName("example", "PerTest$Nums"), new QName("builtin", "SEQUENCE OF"), 0,
				new SizeConstraint(new ValueRangeConstraint(new AbstractBounds(new INTEGER(1), null, false, false))),
				new Bounds(1L, null), new TypeInfoRef(new IntegerInfo(new Tags(new short[] { 2 }),
						new QName("com.obvivia.asn1", "INTEGER"), new QName("builtin", "INTEGER"), 0, null, null, null)));
	}

	private static ISO8601String time(String value, final TypeInfo info) {
		return new ISO8601String(value) {
			public TypeInfo getTypeInfo() {
				return info;
			}
		};
	}

	private static UniversalString universal(String value, final TypeInfo info) {
		return new UniversalString(value) {
			public TypeInfo getTypeInfo() {
				return info;
			}
		};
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
