package com.obvivia.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * This abstract class implements a UTF-8 encoder based on the <code>OutputStream</code>
 * class; it is the counterpart of {@link UTF8Reader}. A character code is written as:
 * <dl>
 * <dt>0..7F</dt><dd>[00..7F] [0aaa aaaa]</dd>
 * <dt>80..7FF</dt><dd>[C0..DF][80..BF] [110b bbbb][10bb bbbb]</dd>
 * <dt>800..FFFF</dt><dd>[E0..EF] and 2 octets [10xx xxxx]</dd>
 * <dt>10000..1FFFFF</dt><dd>[F0..F7] and 3 octets [10xx xxxx]</dd>
 * <dt>200000..3FFFFFF</dt><dd>[F8..FB] and 4 octets [10xx xxxx]</dd>
 * <dt>4000000..7FFFFFFF</dt><dd>[FC..FD] and 5 octets [10xx xxxx]</dd>
 * </dl>
 * so that every code that {@link UTF8Reader} reads can be written back, but for a
 * surrogate (D800..DFFF): half of a UTF-16 pair, it has no UTF-8 form of its own, and
 * neither has a negative code.
 */
public abstract class UTF8Writer extends OutputStream {

	/**
	 * Evaluates the number of octets of the UTF-8 form of the character <code>c</code>.
	 * @return the number of octets (1 to 6), or -1 if the character has no UTF-8 form.
	 */
	public static int charWidth(int c) {
		if (c < 0 || (c >= 0xD800 && c <= 0xDFFF))
			return -1;
		if (c < 0x80)
			return 1;
		if (c < 0x800)
			return 2;
		if (c < 0x10000)
			return 3;
		if (c < 0x200000)
			return 4;
		if (c < 0x4000000)
			return 5;
		return 6;
	}

	/**
	 * Writes the UTF-8 form of the character <code>c</code> into <code>buf</code>,
	 * starting at <code>offset</code>.
	 * @return the number of octets written.
	 * @exception UTFDataFormatException if the character has no UTF-8 form.
	 */
	public static int writeChar(int c, int offset, byte[] buf) throws UTFDataFormatException {
		int width = charWidth(c);
		if (width == -1) {
			throw new UTFDataFormatException("character " + c + " has no UTF-8 form");
		}
		if (width == 1) {
			buf[offset] = (byte) c;
			return 1;
		}
		// The trailing octets carry 6 bits each, last octet lowest; the leading octet
		// carries the rest after 'width' one-bits and a zero bit.
		for (int i = width - 1; i > 0; i--) {
			buf[offset + i] = (byte) (0x80 | (c & 0x3F));
			c >>>= 6;
		}
		buf[offset] = (byte) ((0xFF00 >> width) | c);
		return width;
	}

	/**
	 * Writes the UTF-8 form of the character <code>c</code> to <code>out</code>.
	 * @return the number of octets written.
	 * @exception IOException if an underlying I/O error occurs, or a
	 * <code>UTFDataFormatException</code> if the character has no UTF-8 form.
	 */
	public static int writeChar(int c, OutputStream out) throws IOException {
		byte[] buf = new byte[6];
		int width = writeChar(c, 0, buf);
		if (width == 1)
			out.write(buf[0]);
		else
			out.write(buf, 0, width);
		return width;
	}

	/**
	 * @see #writeChar(int, java.io.OutputStream)
	 */
	public int writeChar(int c) throws IOException {
		return writeChar(c, this);
	}
}
