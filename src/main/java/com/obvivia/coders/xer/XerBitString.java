/*
 * Encodes BIT STRING values as XER text of 0 and 1 characters and decodes that text back into
 * packed bytes. Encoding drops trailing zero bits when the type has named bits, puts strings
 * longer than 40 bits on their own indented lines, and in non-compact mode puts a space after each
 * 8 bits and starts a new line after every 64. Decoding reads characters until the coder returns
 * -1 and packs them with the first bit as the high bit of each byte.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitTool;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class XerBitString extends XerPrimitive {
	static XerBitString c_primitive = new XerBitString();
	static final int BITS_PER_LINE = 64;

	protected XerBitString() {
		super();
	}

	public void encode(XerCoder coder, AbstractData data, TypeInfo info,
			XerWriter writer) throws EncoderException, IOException {
		BitString bs = (BitString) data;
		BitStringInfo bsi = (BitStringInfo) info;
		long len = bs.getSize();
		if (bsi.hasNamedBits()) {
			len = BitTool.truncateTrailingZeroes(bs);
		}
		// Rounds up to whole octets, e.g. len 10 gives (10 + 7) >> 3 = 2; the count is only used
		// for tracing.
		int octetCount = (int) ((len + 7) >> 3);
		if (coder.tracingEnabled()) {
			debugBits(bs.byteArrayValue(), (int) len, octetCount, coder);
		}

		int bitCount = 0;
		boolean fNewLines = len > 40;
		if (fNewLines) {
			coder.indent();
			coder.newline(writer);
		}
		if (coder.isCompact()) {
			for (int i = 0; i < (int) len; i++) {
				if (bs.getBit(i)) {
					writer.write('1');
				} else {
					writer.write('0');
				}
			}
		} else {
			// bitCount counts bits on the current line, so 17 bits give 8 bits, a space, 8 bits, a
			// space and 1 bit, and the 65th bit starts a new line with no leading space.
			for (int i = 0; i < (int) len; i++) {
				if (bitCount == BITS_PER_LINE) {
					coder.newline(writer);
					bitCount = 0;
				} else if (bitCount > 0 && (bitCount & 7) == 0) {
					writer.write(' ');
				}
				bitCount++;
				if (bs.getBit(i)) {
					writer.write('1');
				} else {
					writer.write('0');
				}
			}
		}
		if (fNewLines) {
			coder.undent();
			coder.newline(writer);
		}
	}

	public AbstractData decode(XerCoder coder, AbstractData data,
			TypeInfo theInfo, XerReader reader) throws DecoderException,
			IOException {
		BitString bs = (BitString) data;

		// An empty element is a zero-length string, set without reading any character.
		if (coder.isEmptyElement()) {
			bs.setValue(new byte[0], 0);
			if (coder.tracingEnabled()) {
				coder.trace(new XerTraceContents("empty"));
			}
			return data;
		}
		
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		int bcount = 0;
		int out = 0;
		int bitCount = 0;
		while ((c = coder.getNextChar(reader, "BIT STRING")) != -1) {
			bitCount++;
			bcount++;
			int d = Character.digit((char) c, 2);
			// Any character other than 0 or 1 is rejected, and the error text holds that
			// character.
			if (c != '0' && c != '1') {
				throw new DecoderException(
						ExceptionDescriptor._xml_invalid_bin_digit, null, String
								.valueOf((char) c));
			}
			// Bits are shifted in from the right, so the first of each group of 8 ends up as the
			// byte's high bit.
			out = (out << 1) + ((c == '0') ? 0 : 1);
			if (bcount == 8) {
				bcount = 0;
				buf.write(out);
				out = 0;
			}
		}
		// A partial last byte is left-aligned by padding with zero bits, e.g. the 3 bits 101
		// become 10100000, while bitCount still records the true length 3.
		if (bcount > 0) {
			while (bcount++ < 8) {
				out <<= 1;
			}
			buf.write(out);
		}
		byte[] value = buf.toByteArray();
		bs.setValue(value, bitCount);

		if (coder.tracingEnabled()) {
			debugBits(bs.byteArrayValue(), bitCount, value.length, coder);
		}

		return bs;
	}

	/**
	 * octetCount * 8 is passed as the bit capacity of arr, and the coder's trace limit bounds the
	 * trace.
	 */
	protected static void debugBits(byte[] arr, int bitCount, int octetCount,
			XerCoder coder) {
		int limit = coder.getTraceLimit();
		if (coder.tracingEnabled()) {
			if (bitCount == 0) {
				coder.trace(new XerTraceContents("empty"));
			} else {
				coder.trace(new XerTraceContents(Debug.debugBits(arr, 0,
						bitCount, octetCount * 8, limit, false)));
			}
		}
	}
}
