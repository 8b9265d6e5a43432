package com.obvivia.coders.ber;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.io.Writer;

/*
 * This class writes a character to a character stream.
 * It accumulates octets until a complete character
 * is received, than writes resulting character
 * to writer, then resumes byte accumulation.
 */
public class HugeUTF8WriterStream extends OutputStream {
	protected Writer  mWriter;
	protected int     mChar;     // current character
	protected boolean mEmpty;    // proceeding a new character
	protected int     mLength;   // UTF-8 character lenght

	public HugeUTF8WriterStream(Writer wtr) {
		mWriter = wtr;
		mChar = 0;
		mEmpty = true;
		mLength = 0;
	}

	/**
	 * The count of leading 1-bits gives the sequence length. A count of 1 (a continuation octet)
	 * or more than 6 is rejected. For example, 0xE2 gives length 3, payload 0xE2 & 0x1F = 0x02,
	 * and two continuation octets to follow. An ASCII octet is written at once.
	 */
	public void write(int b) throws IOException {
		if (mEmpty) {
			// The leading octet of a new character
			int tmp = b;

			while ((tmp & 0x80) != 0) {
				mLength++;
				tmp <<= 1;
			}

			if ((mLength == 1) || (mLength > 6)) {
				mLength = 0;
				throw new UTFDataFormatException("bad leading octet");
			}
			
			if (mLength > 0) {
				// a correct octet => start of a new character
                                mChar = b & (0xFF >> mLength);
				mEmpty = false;
				mLength--;
			} else {
				mChar = b;
			}
		} else {
			// Not the leading octet of a character
			mChar <<= 6;
			// The shift happens before the check, so after this exception the state is left
			// mid-character.
			if ((b & 0xC0) != 0x80) {
				throw new UTFDataFormatException("octet does not start with '10'B");
			}

			mChar |= b & 0x3F;
			mLength--;
		}

		if (mLength == 0) {
			// The last octet of the character
			if (mChar > 0xFFFF) {
				throw new UTFDataFormatException("character is too big for UCS-2");
			}
			mWriter.write(mChar);
			mEmpty = true;
		}
	}
}
