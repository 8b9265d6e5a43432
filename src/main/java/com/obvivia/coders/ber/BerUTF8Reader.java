package com.obvivia.coders.ber;

import com.obvivia.util.UTF8Reader;

import java.io.IOException;

/*
 * UTF-8 reader over an in-memory byte array; reset() rewinds
 * to the start of the array.
 */
class BerUTF8Reader extends UTF8Reader {
    private byte[]  mBuf = null;
    private int     mBytes = 0;
    private int     mBytesAvailable = 0;

    /**
     * Reads across the whole array. mBytes is the next index to read.
     */
    BerUTF8Reader(byte[] buf) {
        mBuf = buf;
        mBytes = 0;
        mBytesAvailable = buf.length;
    }

    // Returns int value for compatibility with InputStream.read.
    public final int read() throws IOException {
        if (mBytes == mBytesAvailable)
            return -1;
        // Masking returns values 0..255 as InputStream does, and -1 only at the end.
        return ((int)mBuf[mBytes++] & 0xFF);
    }

    public final void reset() {
        // Rewinds so the same bytes can be read a second time.
        mBytes = 0;
    }
}
