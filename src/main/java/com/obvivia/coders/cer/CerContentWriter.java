package com.obvivia.coders.cer;

import com.obvivia.coders.EncoderException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The writer behind {@link CerCoder#beginContent} and {@link CerCoder#endContent}: it writes the
 * tag and the contents of a BIT STRING, OCTET STRING or restricted character string value in the
 * form of X.690 9.2. Contents of at most 1000 octets are written in the primitive form with their
 * length; longer ones in the constructed form with the indefinite length, as primitive segments
 * (UNIVERSAL 3 for a BIT STRING, UNIVERSAL 4 otherwise) of 1000 contents octets each but the last,
 * closed by the end-of-contents octets. The primitive writes the data octets of the value in
 * order; the writer puts the headers of the segments between them.
 */
public class CerContentWriter extends OutputStream {
    /** Number of contents octets of a segment, and most contents octets of a primitive encoding. */
    static final int cSEGMENT_SIZE = 1000;

    /** Tags of the segments. */
    private static final short cBIT_TAG = 3;
    private static final short cOCTET_TAG = 4;

    /** The coder writing the encoding. */
    protected CerCoder mCoder;

    /** The stream onto which the encoding is written. */
    protected OutputStream mOut;

    /** The innermost tag of the type of the value. */
    protected short mTag;

    /** The octet that starts every segment but the last, or -1 when the segments hold only data. */
    protected int mStartBlock;

    /** Number of unused bits in the last octet of a BIT STRING. */
    protected int mUnused;

    /** Number of data octets not written yet. */
    protected long mRemaining;

    /** Number of data octets still to be written in the current segment. */
    protected long mSegmentLeft;

    /** Is the value written in segments? */
    protected boolean mSegmented;

    /** Has the tag been written? */
    protected boolean mStarted;

    /** Number of octets written for the value. */
    protected long mWritten;

    /**
     * Constructs a writer; open() starts each value.
     */
    public CerContentWriter() {
    }

    /**
     * Starts a value. Nothing is written until start(), the first data octet or close_().
     *
     * @param coder      The coder writing the encoding.
     * @param out        The stream onto which the encoding is written.
     * @param tag        The innermost tag of the type of the value.
     * @param totalBits  The number of bits of the value (8 per octet for octet and character
     *                   strings).
     * @param startBlock The octet that starts the contents of every segment but the last: 0, the
     *                   unused-bits octet of a BIT STRING (whose last segment starts with the
     *                   number of unused bits); -1 when the contents are the data octets only.
     */
    void open(CerCoder coder, OutputStream out, short tag, long totalBits, int startBlock) {
        mCoder = coder;
        mOut = out;
        mTag = tag;
        mStartBlock = startBlock;
        mRemaining = (totalBits + 7) >> 3;
        mUnused = (int)((8 - totalBits) & 7);
        mSegmented = mRemaining + (startBlock < 0 ? 0 : 1) > cSEGMENT_SIZE;
        mSegmentLeft = 0;
        mStarted = false;
        mWritten = 0;
    }

    /**
     * Writes the tag, and the length of a primitive encoding or the indefinite length of a
     * constructed one. A tracing primitive calls it right after open(), so that the trace of the
     * contents follows that of the header.
     */
    void start() throws IOException {
        mStarted = true;
        mWritten += tag(mTag, mSegmented);
        if (mSegmented) {
            mOut.write(0x80);
            mWritten++;
            // The headers of the segments are not traced.
            if (mCoder.tracingEnabled())
                mCoder.traceIndefiniteLength();
        }
        else {
            mWritten += header(mRemaining);
        }
    }

    /**
     * Writes a tag; this stream reports the coder's errors as I/O errors.
     */
    private long tag(short tag, boolean constructed) throws IOException {
        try {
            return mCoder.encodeTag(tag, mOut, constructed);
        }
        catch (EncoderException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the length of contents holding the given number of data octets, and the first octet
     * of the contents of a BIT STRING.
     */
    private long header(long dataOctets) throws IOException {
        long n = mCoder.encodeLength(dataOctets + (mStartBlock < 0 ? 0 : 1), mOut);
        if (mStartBlock >= 0) {
            mOut.write(dataOctets == mRemaining ? mUnused : mStartBlock);
            n++;
        }
        mSegmentLeft = dataOctets;
        return n;
    }

    /**
     * Writes the header of the next segment.
     */
    private void nextSegment() throws IOException {
        long size = Math.min(mRemaining, cSEGMENT_SIZE - (mStartBlock < 0 ? 0 : 1));
        mWritten += tag(mStartBlock < 0 ? cOCTET_TAG : cBIT_TAG, false);
        mWritten += header(size);
    }

    /**
     * Writes a data octet of the value.
     */
    public void write(int b) throws IOException {
        if (!mStarted) {
            start();
        }
        if (mSegmentLeft == 0) {
            nextSegment();
        }
        mOut.write(b);
        mWritten++;
        mSegmentLeft--;
        mRemaining--;
    }

    /**
     * Writes data octets of the value.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        if (!mStarted) {
            start();
        }
        while (len > 0) {
            if (mSegmentLeft == 0) {
                nextSegment();
            }
            int n = (int)Math.min(len, mSegmentLeft);
            mOut.write(b, off, n);
            mWritten += n;
            mSegmentLeft -= n;
            mRemaining -= n;
            off += n;
            len -= n;
        }
    }

    /**
     * Ends the value: writes the tag and length of an empty value, or the end-of-contents octets
     * of a constructed one.
     *
     * @return The number of octets written for the value.
     * @throws IOException Thrown on I/O errors.
     */
    long close_() throws IOException {
        if (!mStarted) {
            start();
        }
        if (mSegmented) {
            mOut.write(0);
            mOut.write(0);
            mWritten += 2;
            if (mCoder.tracingEnabled())
                mCoder.traceEOC();
        }
        return mWritten;
    }
}
