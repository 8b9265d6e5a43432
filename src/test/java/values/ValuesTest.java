package values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractException;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.asn1.ISO8601Date;
import com.obvivia.asn1.ISO8601DateTime;
import com.obvivia.asn1.ISO8601Duration;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601Time;
import com.obvivia.asn1.ISO8601TimeOfDay;
import com.obvivia.asn1.Real;
import com.obvivia.asn1.UTCTime;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

import example.Codec;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** REAL, a huge INTEGER and the time types through every coder (X.690, X.691, X.693). */
public class ValuesTest {
	private static final int BER = 0, DER = 1, CER = 2, PER_ALIGNED = 3, PER_UNALIGNED = 4;

	/**
	 * Values as X.690 gives it, the same in BER and DER: the length 139 in long form; r -0.75 =
	 * -3 * 2^-2: binary, negative, base 2, one exponent octet (C0), exponent FE, mantissa 03 (odd);
	 * d 123.45 in NR3 (03) "12345.E-2"; h 2^64+1 in nine octets; u "261217120015Z"; g
	 * "20261217123015.25Z" (seconds, a full stop, no trailing zero); DATE, TIME-OF-DAY and
	 * DATE-TIME in the basic format without separators "20261217", "123015", "20261217123015"; the
	 * DURATION "P1Y2M10DT2H30M" and the TIME "2026-12-17T12:30:15.250Z" as their text.
	 */
	static final String BER_DER = "30818B 8003C0FE03 810A03 31323334352E452D32 8209010000000000000001"
			+ " 830D 3236313231373132303031355A 8412 32303236313231373132333031352E32355A"
			+ " 8508 3230323631323137 8606 313233303135 870E 3230323631323137313233303135"
			+ " 880E 503159324D31304454324833304D 8918 323032362D31322D31375431323A33303A31352E3235305A";

	/**
	 * In PER unaligned: r and d as their DER contents with an octet length; h, unconstrained, in
	 * nine octets with their count; u and g as VisibleString, their length then 7 bits a
	 * character; then the time types by X.691 clause 32: date as DATE-ENCODING, the year 2026 by
	 * the near-future alternative of YEAR-ENCODING (index 01, 2026-2021 in 8 bits), month-1 in 4
	 * bits, day-1 in 5: 01 00000101 1011 10000; tod as TIME-OF-DAY-ENCODING, hours in 5 bits,
	 * minutes and seconds in 6: 01100 011110 001111; dt the two; dur as DURATION-INTERVAL-ENCODING,
	 * the bitmap of its 8 optional components 11011100 (years, months, days, hours, minutes), each
	 * (0..MAX) in one octet with its length: 01 01, 01 02, 01 0A, 01 02, 01 1E; t as a DATE-ENCODING
	 * and a TIME-OF-DAY-UTC-AND-FRACTION-ENCODING, the fraction 250 with the extension bit 0 in
	 * 0 0011111010; 640 bits, no padding.
	 */
	static final String PER_U = "03C0FE03 0A033132 3334352E 452D3209 01000000 00000000 010D64D9 8B262DD8 B260C18B"
			+ " 5B424C98 326CC593 16EC5933 60C5AAE6 4D6D20B7 063C7A0B 7063C7EE 00808081 00850081 008F20B7 063C78FA";

	static Values sample() throws Exception {
		return new Values(new Real(-0.75), new DecimalReal("123.45"),
				new HugeInteger(BigInteger.ONE.shiftLeft(64).add(BigInteger.ONE)), new UTCTime("261217120015Z"),
				new GeneralizedTime("20261217123015.25Z"), new ISO8601Date("2026-12-17"),
				new ISO8601TimeOfDay("12:30:15"), new ISO8601DateTime("2026-12-17T12:30:15"),
				new ISO8601Duration("P1Y2M10DT2H30M"), new ISO8601String("2026-12-17T12:30:15.250Z"));
	}

	@Test
	public void everyCoderCodesTheValues() throws Exception {
		Values values = sample();
		Coder[] coders = Values.Project.coders();
		for (Coder coder : coders) {
			byte[] encoding = Codec.encode(coder, values);
			assertEquals(coder.getClass().getSimpleName(), values, Codec.decode(coder, encoding, new Values()));
		}
		String ber = Codec.hex(Codec.hex(BER_DER));
		assertEquals(ber, Codec.hex(Codec.encode(coders[BER], values)));
		assertEquals(ber, Codec.hex(Codec.encode(coders[DER], values)));
		// CER: the same contents inside an indefinite length
		assertEquals("3080" + ber.substring(6) + "0000", Codec.hex(Codec.encode(coders[CER], values)));
		assertEquals(Codec.hex(Codec.hex(PER_U)), Codec.hex(Codec.encode(coders[PER_UNALIGNED], values)));
	}

	/**
	 * A TIME value held as its components (ISO8601Time, [UNIVERSAL 14]) is read back by every
	 * coder. BER writes its text in the basic notation, "20261217T123015Z"; PER, the type having no
	 * property settings, as a VisibleString of its text in the extended notation,
	 * "2026-12-17T12:30:15Z": its length 20, then 8 bits a character aligned, 7 unaligned.
	 */
	@Test
	public void timeValuesDecodeAsTheyEncode() throws Exception {
		ISO8601Time time = new ISO8601Time("2026-12-17T12:30:15Z");
		Coder[] coders = Values.Project.coders();
		for (Coder coder : coders)
			assertEquals(coder.getClass().getSimpleName(), time,
					Codec.decode(coder, Codec.encode(coder, time), new ISO8601Time()));
		assertEquals("0E103230323631323137543132333031355A", Codec.hex(Codec.encode(coders[BER], time)));
		assertEquals("14323032362D31322D31375431323A33303A31355A", Codec.hex(Codec.encode(coders[PER_ALIGNED], time)));
		assertEquals("1464C19365AC592D62DEA3164E99B074C5ADA0", Codec.hex(Codec.encode(coders[PER_UNALIGNED], time)));
	}

	/** DER's REAL forms (X.690 8.5, 11.3): each value written so, and read back equal. */
	@Test
	public void derWritesRealsInTheirCanonicalForms() throws Exception {
		Coder der = Values.Project.coders()[DER];
		// 0 has no contents; the special values one octet each (8.5)
		assertReal(der, new Real(0.0), "0900");
		assertReal(der, new Real(Double.POSITIVE_INFINITY), "090140");
		assertReal(der, new Real(Double.NEGATIVE_INFINITY), "090141");
		assertReal(der, new Real(Double.NaN), "090142");
		assertReal(der, new Real(-0.0), "090143");
		// binary, base 2, the mantissa odd: 0.5 = 1 * 2^-1; 12 = 3 * 2^2
		assertReal(der, new Real(0.5), "090380FF01");
		assertReal(der, new Real(12.0), "0903800203");
		// 0.1 = 0x0CCCCCCCCCCCCD * 2^-55 (the double's 53-bit significand halved once)
		assertReal(der, new Real(0.1), "090980C90CCCCCCCCCCCCD");
		// exponents in two octets (first octet 81): 2^200 = 1 * 2^0x00C8; 2^-1074 = 1 * 2^0xFBCE
		assertReal(der, new Real(Math.scalb(1.0, 200)), "09048100C801");
		assertReal(der, new Real(Double.MIN_VALUE), "090481FBCE01");
		// decimal in NR3 (first octet 03): an integer mantissa without trailing zeros and a full
		// stop, then E and the exponent, "+0" for zero and no plus sign otherwise (11.3.2)
		assertReal(der, new DecimalReal("100"), "090503 312E4532");
		assertReal(der, new DecimalReal("1"), "090603 312E452B30");
		assertReal(der, new DecimalReal("12.50"), "090803 3132352E452D31");
		assertReal(der, new DecimalReal("-0.001"), "090703 2D312E452D33");
		assertReal(der, DecimalReal.MINUS_INFINITY, "090141");
	}

	/**
	 * Decimal REALs: equal special values compare as equal, as equalTo finds them; a leading space
	 * of the text (ISO 6093) is passed over, in DER's encoding and in BER's decoding.
	 */
	@Test
	public void decimalRealsCompareAndReadAsTheirValues() throws Exception {
		assertEquals(0, new DecimalReal(Double.NaN).compareTo(DecimalReal.NOT_A_NUMBER));
		assertEquals(0, new DecimalReal(Double.NEGATIVE_INFINITY).compareTo(DecimalReal.MINUS_INFINITY));
		assertEquals(0, new DecimalReal(Double.POSITIVE_INFINITY).compareTo(DecimalReal.PLUS_INFINITY));
		assertTrue(new DecimalReal(" 12.5").equalTo(new DecimalReal("12.50")));
		Coder[] coders = Values.Project.coders();
		assertReal(coders[DER], new DecimalReal(" 12.5"), "090803 3132352E452D31");
		// NR2 " 12.5"
		assertEquals(new DecimalReal("12.5"), Codec.decode(coders[BER], Codec.hex("090602 2031322E35"), new DecimalReal()));
	}

	private static void assertReal(Coder coder, AbstractData real, String expected) throws Exception {
		byte[] encoding = Codec.encode(coder, real);
		assertEquals(Codec.hex(Codec.hex(expected)), Codec.hex(encoding));
		assertEquals(expected, real, Codec.decode(coder, encoding, real instanceof Real ? new Real() : new DecimalReal()));
	}

	/**
	 * UTCTime and GeneralizedTime with zero seconds: written in full unless the options of the
	 * facade ask to leave them out.
	 */
	@Test
	public void truncatedZeroSecondsOptionsLeaveOutZeroSeconds() throws Exception {
		UTCTime utc = new UTCTime("261217120000Z");
		GeneralizedTime generalized = new GeneralizedTime("20261217120000Z");
		Coder ber = Values.Project.coders()[BER];
		Coder per = Values.Project.coders()[PER_ALIGNED];
		// BER "261217120000Z", "20261217120000Z"; PER aligned the same text after an octet length
		assertEquals("170D3236313231373132303030305A", Codec.hex(Codec.encode(ber, utc)));
		assertEquals("180F32303236313231373132303030305A", Codec.hex(Codec.encode(ber, generalized)));
		ber.enableTruncatedZeroSecondsInUTCTime();
		ber.enableTruncatedZeroSecondsInGeneralizedTime();
		per.enableTruncatedZeroSecondsInUTCTime();
		per.enableTruncatedZeroSecondsInGeneralizedTime();
		// "2612171200Z" and "202612171200Z", read back to the same values
		byte[] encoding = Codec.encode(ber, utc);
		assertEquals("170B323631323137313230305A", Codec.hex(encoding));
		assertEquals(utc, Codec.decode(ber, encoding, new UTCTime()));
		encoding = Codec.encode(ber, generalized);
		assertEquals("180D3230323631323137313230305A", Codec.hex(encoding));
		assertEquals(generalized, Codec.decode(ber, encoding, new GeneralizedTime()));
		encoding = Codec.encode(per, utc);
		assertEquals("0B323631323137313230305A", Codec.hex(encoding));
		assertEquals(utc, Codec.decode(per, encoding, new UTCTime()));
		assertEquals("0D3230323631323137313230305A", Codec.hex(Codec.encode(per, generalized)));
		// seconds that are not zero stay
		assertEquals("170D3236313231373132303031355A", Codec.hex(Codec.encode(ber, new UTCTime("261217120015Z"))));
		ber.disableTruncatedZeroSecondsInUTCTime();
		assertEquals("170D3236313231373132303030305A", Codec.hex(Codec.encode(ber, utc)));
	}

	/**
	 * TIME values compared field by field (as the range constraints compare them) read a fraction
	 * as its value, whatever its number of digits.
	 */
	@Test
	public void fractionsOfDifferentLengthsCompareAsTheirValues() throws Exception {
		assertTrue(new ISO8601Time("12:00:00.5").abstractCompareTo(new ISO8601Time("12:00:00.25")) > 0);
		assertEquals(0, new ISO8601Time("12:00:00.5").abstractCompareTo(new ISO8601Time("12:00:00.50")));
	}

	/**
	 * A time in UTC or with a difference from UTC is the same instant under any default time zone,
	 * one with daylight saving too (Europe/Berlin: summer time from 2026-03-29T01:00Z).
	 */
	@Test
	public void timesWithADifferenceIgnoreTheDaylightSavingOfTheDefaultZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			long noon = 1784289600000L; // 2026-07-17T12:00:00Z
			assertEquals(noon, new UTCTime("260717140000+0200").toDate().getTime());
			assertEquals(noon, new GeneralizedTime("20260717120000Z").toDate(Calendar.getInstance()).getTime());
			assertEquals(noon, new ISO8601Time("2026-07-17T14:00:00+02:00").toDate().getTime());
			// 2026-03-29T01:30Z twice, its wall time before the change and after it
			UTCTime utc = new UTCTime("260329043000+0300");
			assertEquals(0, new UTCTime("260329013000Z").compareTo(utc));
			assertEquals(0, new UTCTime("260329013000Z").compareTo(utc, TimeZone.getDefault(), Locale.ROOT));
			assertEquals(0, new GeneralizedTime("20260329013000Z").compareTo(new GeneralizedTime("20260329043000+0300")));
			assertEquals(0, new ISO8601Time("2026-03-29T01:30:00+00:00").compareTo(new ISO8601Time("2026-03-29T04:30:00+03:00")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void badTimesRealsAndIntegersAreRejected() throws Exception {
		try {
			new UTCTime("2612171200");
			fail("a UTCTime without Z or a difference");
		} catch (BadTimeFormatException expected) {
		}
		Coder[] coders = Values.Project.coders();
		String ber = Codec.hex(Codec.hex(BER_DER));
		// u with an X for the last digit of its seconds
		assertDecodeFails(coders[BER], ber.replace("3031355A84", "3031585A84"), ExceptionDescriptor._inval_enc);
		// DER reads only its own form: g with a comma for the full stop
		assertDecodeFails(coders[DER], ber.replace("2E32355A", "2C32355A"), ExceptionDescriptor._inval_enc);
		// r with the reserved base 11 (first contents octet B0 for C0)
		assertDecodeFails(coders[BER], ber.replace("8003C0", "8003B0"), ExceptionDescriptor._inval_enc);
		// h in ten octets, the leading 00 redundant (X.690 8.3.2), in BER and in PER
		assertDecodeFails(coders[BER], ber.replace("30818B", "30818C").replace("820901", "820A0001"),
				ExceptionDescriptor._int_long_nec);
		assertDecodeFails(coders[PER_UNALIGNED], PER_U.replace(" ", "").replace("452D320901", "452D320A0001"),
				ExceptionDescriptor._int_long_nec);
		// DER refuses a GeneralizedTime that is not UTC
		try {
			Codec.encode(coders[DER], new GeneralizedTime("20261217123015.25+0100"));
			fail("DER wrote a local time");
		} catch (AbstractException e) {
			assertEquals(e.getMessage(), ExceptionDescriptor._bad_der_time.getReason(), e.getReason());
		}
	}

	private static void assertDecodeFails(Coder coder, String encoding, ExceptionDescriptor expected) throws Exception {
		try {
			Codec.decode(coder, Codec.hex(encoding), new Values());
			fail("decoded " + encoding);
		} catch (AbstractException e) {
			assertEquals(e.getMessage(), expected.getReason(), e.getReason());
		}
	}
}
