package com.obvivia.coders.ber;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/*
 * This class writes unicode utf-16 characters to character stream.
 * It accumulates pair of bytes until a complete unicode character
 * is received (upper byte first), than writes resulting character
 * to writer, then resumes byte accumulation.
 */
public class HugeChar16WriterStream extends OutputStream {
	protected Writer mWriter;
	protected int    mChar; // buffer for utf-16 char assembly
	protected boolean mFlush; // set when the next incoming byte
	// completes the character and it gets flushed

	public HugeChar16WriterStream(Writer wtr){
		mWriter = wtr;
		mChar = 0;
		mFlush = false;
	}

	/**
	 * Every second byte completes a character, high byte first. For example, 0x00 then 0x41 writes
	 * 'A'. Only the low eight bits of b are taken, as OutputStream requires. An odd trailing byte
	 * stays pending.
	 */
	public void write(int b)  throws IOException {
		mChar = (mChar << 8) + (b & 0xFF);
		if (mFlush){
			mWriter.write(mChar);
			mChar = 0;
		}
		mFlush = !mFlush;
	}
}
