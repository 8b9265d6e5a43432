package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.IA5String;
import com.obvivia.asn1printer.DataPrinter;
import com.obvivia.util.ASN1PrintWriter;

import java.io.StringWriter;

import org.junit.Test;

/** Printing the example's Order in ASN.1 value notation. */
public class PrintTest {
	static final String ORDER = String.join("\n",
			"value Order ::= {",
			"  id 4711,",
			"  customer \"Ann\",",
			"  placed \"20261217120000Z\",",
			"  lines {",
			"    {",
			"      item { 1 3 6 1 4 1 },",
			"      qty 3,",
			"      price { mantissa 5, base 2, exponent -1 },",
			"      color green,",
			"      flags '1010'B",
			"    },",
			"    {",
			"      item { 1 3 6 1 4 2 },",
			"      qty 1,",
			"      price { mantissa -3, base 2, exponent -2 }",
			"    }",
			"  },",
			"  payment card : '0102030405060708'H",
			"}",
			"");

	@Test
	public void toStringPrintsTheOrderInValueNotation() {
		assertEquals(ORDER, Main.sampleOrder().toString());
	}

	@Test
	public void truncationLimitCutsLongValues() {
		Order order = Main.sampleOrder();
		order.setCustomer(new IA5String("A customer with a long name"));
		int limit = DataPrinter.getDefaultTruncationLimit();
		DataPrinter.setDefaultTruncationLimit(4);
		try {
			String text = order.toString();
			assertTrue(text, text.contains("  customer \"A cu\" -- truncated --,\n"));
			assertTrue(text, text.contains("  payment card : '01020304'H -- truncated --\n"));
			assertTrue(text, text.contains("      qty 3,\n"));
		} finally {
			DataPrinter.setDefaultTruncationLimit(limit);
		}
		assertTrue(order.toString().contains("  customer \"A customer with a long name\",\n"));
	}

	/** A SEQUENCE OF longer than the truncation limit prints its first elements, then the marker. */
	@Test
	public void truncationLimitCutsLongSequenceOfs() {
		Order order = Main.sampleOrder();
		int limit = DataPrinter.getDefaultTruncationLimit();
		DataPrinter.setDefaultTruncationLimit(1);
		try {
			String text = order.toString();
			assertTrue(text, text.contains("      item { 1 3 6 1 4 1 },\n"));
			assertTrue(text, !text.contains("1 3 6 1 4 2"));
			assertTrue(text, text.contains("    }\n  } -- truncated --,\n"));
		} finally {
			DataPrinter.setDefaultTruncationLimit(limit);
		}
	}

	/** getLastError answers the error of the last print only: a good print clears it. */
	@Test
	public void lastErrorIsThatOfTheLastPrint() {
		ASN1PrintWriter writer = new ASN1PrintWriter(new StringWriter());
		writer.disableDebugging(); // the printer raises its errors
		writer.print((AbstractData) null);
		assertTrue(writer.getLastError(), writer.getLastError().contains("NullPointerException"));
		writer.print(Main.sampleOrder());
		assertEquals(null, writer.getLastError());
	}

	/** A control character of an IA5String prints as a tuple, its column and row (X.680). */
	@Test
	public void ia5ControlCharactersPrintAsTuples() {
		assertEquals("value IA5String ::= { \"a\", {0, 9}, \"b\", {7, 15} }\n", new IA5String("a\tb\u007F").toString());
	}
}
