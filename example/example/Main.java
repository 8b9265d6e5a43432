package example;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.Coder;
import com.obvivia.asn1.DecodeFailedException;
import com.obvivia.asn1.EncodeFailedException;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.asn1.OctetString;
import com.obvivia.asn1.OssTestEngine;
import com.obvivia.asn1.Real;
import com.obvivia.asn1.TestValue;
import com.obvivia.util.HexTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Runs an Order of the Example module through every coder: encodes it, shows the encoding,
 * decodes it back, compares the two values and prints the decoded one; then checks an Order
 * with an empty customer and shows the constraint error. It also traces the encoding and decoding
 * of the Order by one coder of each family (BER, PER, XER, E-XER), and runs the Order through the
 * test engine with every coder.
 */
public class Main {
	/** The Order the example and the tests code. */
	public static Order sampleOrder() {
		Order.Lines lines = new Order.Lines();
		lines.add(new Line(new ObjectIdentifier(new byte[] { 0x2B, 6, 1, 4, 1 }), 3, new Real(2.5), Line.Color.green,
				new BitString(new byte[] { (byte) 0xA0 }, 4)));
		lines.add(new Line(new ObjectIdentifier(new byte[] { 0x2B, 6, 1, 4, 2 }), 1, new Real(-0.75), null, null));
		Order order = new Order(4711, "Ann", false, new GeneralizedTime(2026, 12, 17, 12, 0, 0, 0, 0, true), lines,
				Order.Payment.createWithCard(new OctetString(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 })));
		order.deleteUrgent();
		return order;
	}

	/** The coders of the example, with the names Main shows. */
	public static Object[][] coders() {
		return new Object[][] {
			{ "BER", Example.getBERCoder() },
			{ "DER", Example.getDERCoder() },
			{ "CER", Example.getCERCoder() },
			{ "PER aligned", Example.getPERAlignedCoder() },
			{ "PER unaligned", Example.getPERUnalignedCoder() },
			{ "XER", Example.getXERCoder() },
			{ "CXER", Example.getCXERCoder() },
			{ "E-XER", Example.getEXERCoder() } };
	}

	public static void main(String[] args) throws Exception {
		Order order = sampleOrder();
		System.out.println("The Order:");
		System.out.println(order);
		for (Object[] entry : coders()) {
			String name = (String) entry[0];
			Coder coder = (Coder) entry[1];
			System.out.println("== " + name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				coder.encode(order, out);
				byte[] encoding = out.toByteArray();
				if (name.endsWith("XER"))
					System.out.println(new String(encoding, StandardCharsets.UTF_8));
				else
					System.out.println(HexTool.getHex(encoding));
				AbstractData decoded = coder.decode(new ByteArrayInputStream(encoding), new Order());
				System.out.println("decodes to a value " + (decoded.equals(order) ? "equal to" : "DIFFERENT from")
						+ " the original");
			} catch (EncodeFailedException e) {
				System.out.println("encoding failed: " + e.getMessage());
			} catch (DecodeFailedException e) {
				System.out.println("decoding failed: " + e.getMessage());
			}
		}

		System.out.println("== Tracing");
		PrintWriter trace = new PrintWriter(System.out, true);
		for (Coder traced : new Coder[] { Example.getBERCoder(), Example.getPERAlignedCoder(), Example.getXERCoder(), Example.getEXERCoder() }) {
			traced.enableEncoderDebugging();
			traced.enableDecoderDebugging();
			traced.setEncoderDebugOut(trace);
			traced.setDecoderDebugOut(trace);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			traced.encode(order, out);
			traced.decode(new ByteArrayInputStream(out.toByteArray()), new Order());
		}

		System.out.println("== Constraints");
		Order empty = sampleOrder();
		empty.setCustomer(new IA5String(""));
		Coder coder = Example.getBERCoder();
		System.out.println("the Order: validate gives " + coder.validate(order));
		System.out.println("an Order with an empty customer: validate gives " + coder.validate(empty));
		try {
			coder.encode(empty, new ByteArrayOutputStream());
		} catch (EncodeFailedException e) {
			System.out.println("encoding it fails: " + e.getMessage());
		}

		System.out.println("== The test engine");
		Coder[] all = new Coder[coders().length];
		for (int i = 0; i < all.length; i++)
			all[i] = (Coder) coders()[i][1];
		OssTestEngine engine = new OssTestEngine();
		engine.testValues(all, new TestValue[] { new TestValue(order, "Example.order", "example.Order", 0) }, false);
		engine.getTestResults();
	}
}
