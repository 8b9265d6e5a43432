/*
 * Test helpers that run a coder over in-memory streams and convert between octets and hex text
 * with HexTool.
 */
package example;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Coder;
import com.obvivia.util.HexTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Encodes and decodes through a facade coder, for the tests. */
public final class Codec {
	private Codec() {
	}

	public static byte[] encode(Coder coder, AbstractData value) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(value, out);
		return out.toByteArray();
	}

	public static AbstractData decode(Coder coder, byte[] encoding, AbstractData type) throws Exception {
		return coder.decode(new ByteArrayInputStream(encoding), type);
	}

	/**
	 * Spaces are removed and the text is wrapped in ASN.1 'xx'H notation for parseHstring.
	 */
	public static byte[] hex(String text) {
		return HexTool.parseHstring("'" + text.replace(" ", "") + "'H");
	}

	/**
	 * Strips the spaces and line breaks that getHex inserts.
	 */
	public static String hex(byte[] octets) {
		return HexTool.getHex(octets).replace(" ", "").replace("\n", "");
	}
}
