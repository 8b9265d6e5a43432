/*
 * Records the bytes consumed from a wrapped EXerReader so they can be handed back as one array.
 * When the wrapped reader supports mark, it is marked at construction and on reset(), and only a
 * count of bytes read is kept; getSavedBytes rewinds to that mark and rereads the counted bytes.
 * Otherwise each byte read is copied into an in-memory buffer. Between savePos and restorePos,
 * buffering is suspended and the count is restored, so lookahead that is later undone is not
 * recorded.
 */
package com.obvivia.coders.exer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ignore Records the bytes read from the underlying reader so that they can
 * be retrieved with getSavedBytes.
 */
public class OpenTypeDecoderStream extends EXerReader {
    protected EXerReader mStream;
    protected ByteArrayOutputStream mBuf;
    boolean markNotSupported;
    int mCount;
    protected int mSavedCount;
    boolean isSavePosMode;

    public OpenTypeDecoderStream(EXerReader is) throws IOException {
        super(null);
        mStream = is;
        // Mark support is checked once here, and the mode chosen is kept for the life of the
        // stream.
        markNotSupported = !mStream.markSupported();
        if (markNotSupported) {
            mBuf = new ByteArrayOutputStream();
        } else {
            // Integer.MAX_VALUE keeps the mark valid however many bytes are read before
            // getSavedBytes.
            mStream.mark(Integer.MAX_VALUE);
        }
        mCount = 0;
        isSavePosMode = false;
    }

    public int read() throws IOException {
        int res = mStream.read();
        if (markNotSupported && !isSavePosMode && res != -1)
            mBuf.write(res);
        if (res != -1)
            mCount++;
        return res;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        int res = mStream.read(buf, off, len);
        if (res > 0) {
            if (markNotSupported && !isSavePosMode)
                mBuf.write(buf, off, res);
            mCount += res;
        }
        return res;
    }

    public long skip(long n) throws IOException {
        if (markNotSupported && !isSavePosMode) {
            // In buffering mode the bytes are read rather than skipped, so they still land in the
            // saved buffer.
            byte[] buf = new byte[(int) n];
            int len = mStream.read(buf);
            if (len > 0)
                mBuf.write(buf, 0, len);
            return len;
        } else {
            long skipped = mStream.skip(n);
            mCount += skipped;
            return skipped;
        }
    }

    public byte[] getSavedBytes() throws IOException {
        if (markNotSupported) {
            return mBuf.toByteArray();
        } else {
            byte[] buf = new byte[mCount];
            mStream.reset();
            mStream.read(buf, 0, mCount);
            return buf;
        }
    }

    public void reset() throws IOException {
        if (markNotSupported) {
            mBuf.reset();
        } else {
            mStream.mark(Integer.MAX_VALUE);
            mCount = 0;
        }
    }

    public InputStream getStream() {
        return mStream;
    }

    public void setMark() {
        // Do nothing
    }

    public void savePos() {
        mStream.savePos();
        mSavedCount = mCount;
        isSavePosMode = true;
    }

    public void restorePos() throws IOException {
        mStream.restorePos();
        mCount = mSavedCount;
        isSavePosMode = false;
    }
}
