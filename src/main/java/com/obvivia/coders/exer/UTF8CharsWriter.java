package com.obvivia.coders.exer;

import com.obvivia.util.UTF8Reader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Turns UTF-8 bytes into characters for a Writer: bytes are collected until the width given by the
 * lead byte is reached, then decoded and written as one character.
 */
class UTF8CharsWriter extends OutputStream {
    private Writer mWriter;
    private byte[] mBuf = new byte[6];
    private int mSize = 0;
    private int mCount = 0;

    UTF8CharsWriter(Writer out) {
        mWriter = out;
    }

    public void write(int c) throws IOException {
        if (mSize == mCount) {
            mCount = 0;
            mSize = UTF8Reader.charWidth(c);
        }
        mBuf[mCount++] = (byte) (c & 0xFF);

        if (mSize == mCount) {
            mWriter.write(UTF8Reader.readChar(mBuf, 0, mSize));
        }
    }
}
