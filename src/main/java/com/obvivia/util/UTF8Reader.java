package com.obvivia.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * This abstract class implements a UTF-8 decoder based on the <code>InputStream</code>
 * class. It yields <i>modified</i> UTF-8-encoded chars:
 * <dl>
 * <dt>U+0000</dt><dd>[C0][80]</dd>
 * <dt>U+0001..U+007F</dt>
 * <dd>[00..7F] ASCII [0aaa aaaa]</dd>
 * <dt>U+0080..U+07FF</dt>
 * <dd>[C0..DF][80..BF]
 * [110b bbbb][10bb bbbb]</dd>
 * <dt>U+0800..U+FFFF</dt>
 * <dd>[E0..EF][80..BF][80..BF]
 * [1110 cccc][10cc cccc][10cc cccc]</dd>
 * <dt>U+10000..U+1FFFFF</dt>
 * <dd>[F0..F7][80..BF][80..BF][80..BF]
 * [1111 0ddd][10dd dddd][10dd dddd][10dd dddd].</dd>
 * </dl>
 * The codes described above are distinguished by the number of bits set at the
 * beginning of the first octet. Every subsequent octet has a well-known
 * pattern, as described above. Leading octets announcing up to 6 octets
 * are accepted.
 */
public abstract class UTF8Reader extends InputStream {
	// The following implement the stream-reader functionality for UTF-8
	/** 
	 * Tries to read the next character from the <code>InputStream</code>.
	 * The UTF-8 coding is used to accurately decode characters having more than
	 * 1 byte.
	 * @return the character code, or -1 if the stream is at its end.
	 * @exception IOException if an underlying I/O error occurs, or a
	 * <code>UTFDataFormatException</code> if the octets are malformed.
	 */
	public static int readChar (InputStream in) throws IOException {
		int code = 0, upper = 0;
		try {
			// A stream ending inside a multi-octet char returns -1 at a later read. Its '11' top
			// bits fail the continuation check below, so that case raises UTFDataFormatException
			// rather than returning -1.
			upper = in.read();
			if (upper == -1) {		// end of stream
				return -1;
			}
		} catch (EOFException eof) { 
			// Also treats streams that throw EOFException at their end as ordinary end of stream.
			return -1; 
		}
		int bytes = charWidth(upper);
		if (bytes == 1) {
			return upper;			// no need to bother with decoding
		}
		// Example: for C3 A9, the mask 0xFF>>2 = 0x3F gives 0x03. After shifting by 6 and adding
		// 0x29, the result is 0xE9. The extra mask bit falls on the always-zero separator bit.
		code = upper & (0xFF>>bytes);	// get the value from the leading octet
		for (int i = 1; i < bytes; i++) {
			code = (code << 6);			// distribute the remaining octets
			upper = in.read();
			if ((upper & 0xc0) == 0x80) {// check for the '10'B leading bits
				code |= upper & 0x3F;	// it passed, so now assemble the char
			} else {		
				throw new UTFDataFormatException("octet does not start with '10'B");
			}
		}
		return code;
	}

	/** 
	 * @see #readChar(java.io.InputStream)
	 */
	public int readChar() throws IOException {
		return readChar(this);
	}

	/** 
	 * Evaluates the number of bytes comprising a UTF-8-encoded character starting at
	 * 'octet'. 
	 * @return the number of octets of the character (1 to 6).
	 * @exception UTFDataFormatException if 'octet' is not a valid leading octet.
	 */
	public static int charWidth(int octet)  throws UTFDataFormatException {
		// length of the UTF-8 expanded form of some char
		// depending on the bits set at the beginning of the octet
		int bits = 0;
		// The loop counts leading 1 bits. 0xxxxxxx gives 0 (one octet), 110xxxxx gives 2, and
		// 1111110x gives 6. A lone continuation octet 10xxxxxx gives 1, and 0xFE/0xFF give 7/8;
		// all of these are rejected below.
		while ((octet & 0x80) != 0) {	// while it's set, add 1 to length
			bits++; 
			octet <<= 1;				// shift left to test the next bit
		}
		if ((bits == 1) || (bits > 6)) {	// 1-bit leading isn't allowed
				throw new UTFDataFormatException("bad leading octet");
		}
		return (bits > 0) ? bits : 1;	// for 0-value octet, 1-byte char
	}

	/**
	 * Returns the char corresponding to the UTF-8 encoding of 
	 * <code>string</code>, starting at <code>offset</code> and using <code>width</code>
	 * octets, or -1 if <code>offset</code> is beyond the end of the string.
	 */
	public static int readChar(String string, int offset, int width) {
		int code = 0;
		byte upper = 0;
		if (offset >= string.length()) {
			return -1;
		}
		// Each char of the string is taken to carry one octet in its low 8 bits.
		upper = (byte) string.charAt(offset);
		if (width == 1) {
			return upper;			// no need to bother with decoding
		}
		// Only offset is checked against the length. A char cut short by the end of the string
		// makes charAt throw StringIndexOutOfBoundsException, and continuation octets are masked
		// without being checked.
		code = (byte) (upper & (0xFF>>(width+1)));	// get the value from the leading octet
		for (int i = 1; i < width; i++) {
			// get rid from the '10' leading bits and build the char
			code = (code << 6) | ((byte) string.charAt(offset +i) & 0x3F);	
		}
		return code;
	}

	/**
	 * Returns the char corresponding to the UTF-8 encoding of 
	 * <code>data</code>, starting at <code>offset</code> and using <code>width</code>
	 * octets.
	 */
	public static int readChar(byte[] data, int offset, int width)
										throws UTFDataFormatException {
		int code = 0, upper = 0;
		if (width == 1) {
			// Masks with 0xFF so octets 0x80..0xFF come back positive instead of sign-extended.
			return data[offset] & 0xFF;	// no need to bother with decoding
		}
		code = data[offset] & (0xFF>>width);	// get the value from the leading octet
		for (int i = 1; i < width; i++) {
			code = (code << 6);			// distribute the remaining octets
			upper = data[offset +i] & 0xFF;
			if ((upper & 0xc0) == 0x80) {// check for the '10'b leading bits
				code |= upper & 0x3F;	// it passed, so now assemble the char
			} else {		
				throw new UTFDataFormatException("octet does not start with '10'B");
			}
		}
		return code;
	}
}
