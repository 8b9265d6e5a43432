package com.obvivia.coders.ber;

import com.obvivia.coders.DecoderException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Auxiliary class that wraps InputStream and counts the bytes read.
 * 
 */
public class DecoderInputStream {
    protected InputStream mIn;
    protected long mBytesRead = 0;
    private short mTag = 0;
    private boolean mConstructed = false;
    private ByteArrayOutputStream mBuf = null;

    protected DecoderInputStream() {
    }

    /**
     * Construct an input stream, which wraps InputStream.
     */
    public DecoderInputStream(InputStream is) {
        mIn = is;
        mBytesRead = 0;
    }

    /**
     * Open stream for decoding.
     */
    protected DecoderInputStream open (InputStream is) {
        if (is == null)
            throw new NullPointerException("The constructor requires "
                                            + "non null InputStream parameter");
        mIn = is;
        mBytesRead = 0;
        mBuf = null;
        return this;
    }

    /**
     * Read a single byte from the stream.
     * When it finds the end of the stream it throws DecoderException.
     * 
     * @exception   DecoderException    if the end of stream is reached.
     * @exception   IOException         if an I/O error occurs
     */
    public int read() throws DecoderException, IOException {
        // End of input is a DecoderException, never -1. Every byte read is also copied to the
        // capture buffer when one is set.
        int i = mIn.read();
        if (i == -1)
            throw new DecoderException(ExceptionDescriptor._more_input, null);
        mBytesRead++;
        if (mBuf != null)
            mBuf.write(i);
        return i;
    }

    /**
     * Read bytes from the stream.
     * When it finds the end of the stream it throws DecoderException.
     * 
     * @exception   DecoderException    if the end of stream is reached.
     * @exception   IOException         if an I/O error occurs
     */
    public int read(byte[] data, int offset, int length)
            throws DecoderException, IOException {
        int i, k = offset, n = 0;

        // Loops because InputStream.read may return fewer bytes than asked. The call returns only
        // after exactly length bytes, or throws.
        while (length > 0) {
            i = mIn.read(data, offset, length);
            if (i == -1)
                throw new DecoderException(ExceptionDescriptor._more_input, null);
            mBytesRead += i;
            n += i;
            length -= i;
            if (length != 0)
                offset += i;
        }
        // The capture buffer gets the whole range in one write, starting from the original offset.
        if (mBuf != null)
            mBuf.write(data, k, n);

        return n;
    }

    /**
     * Read bytes from the stream to fill the whole array.
     *
     * @exception   DecoderException    if the end of stream is reached.
     * @exception   IOException         if an I/O error occurs
     */
    public int read(byte[] data) throws DecoderException, IOException {

        return read(data, 0, data.length);
    }

    /**
     * Skip bytes from the stream.
     * When it finds the end of the stream it throws DecoderException.
     * 
     * @exception   DecoderException    if the end of stream is reached.
     * @exception   IOException         if an I/O error occurs
     */
    public long skip(long count) throws DecoderException, IOException {
        // While capturing, skipped bytes are read instead, so the capture stays complete. count
        // must then fit in an int.
        if (mBuf != null)
            return read(new byte[(int)count], 0, (int)count);

        long totalSkipped = mIn.skip(count);

        if (totalSkipped < count) {
        // The implementation of skip may skip less bytes than requested in
        // some non-end of stream cases. That is why we need this loop.
            long skipped = totalSkipped;
            // Retries while skip still makes progress. A zero result stops the loop, and any
            // shortfall is treated as end of input.
            while (skipped > 0 && totalSkipped < count) {
                skipped = mIn.skip(count - totalSkipped);
                totalSkipped += skipped;
            }
            if (totalSkipped < count)
                throw new DecoderException(ExceptionDescriptor._more_input, null);
        }
        mBytesRead += count;
        return count;
    }

    /**
     * Indicates how many bytes were read so far.
     */
    public long count() {
        return mBytesRead;
    }

    /**
     * Decode BER tag.
     * 
     * @return ((class << 8) | tag).
     * @exception   DecoderException    if the end of stream is reached.
     * @exception   IOException         if an I/O error occurs
     */

    public short decodeTag(BerCoder coder)
            throws DecoderException, IOException {
        // The identifier octet holds the class in bits 8-7, the constructed flag in bit 6 and the
        // tag number in bits 5-1.
        int b = read();
        int tagClass = b & 0xC0;
        mConstructed = ((b & 0x20) != 0);
        int tag = b & 0x1F;

        if (tag == 0x1F) {
            b = read();
            // A first subsequent octet with no value bits is a leading-zero pad. It is rejected
            // unless relaxed decoding is on.
            if (!coder.relaxedDecodingEnabled() && (b & 0x7F) == 0)
                throw new DecoderException(ExceptionDescriptor._tag_long_nec, null);

            tag = b & 0x7F;
            while ((b & 0x80) != 0) {
                b = read();
                // Allows at most two subsequent octets, so tag numbers stay within 14 bits. For
                // example, 0x81 0x00 decodes to 128.
                if ((tag & ~0x7F) != 0)
                    throw new DecoderException(ExceptionDescriptor._tag_too_long, null);
                tag = (tag << 7) + (b & 0x7F);
            }
            // Numbers below 31 should use the single-octet form.
            if (!coder.relaxedDecodingEnabled() && tag < 0x1F)
                throw new DecoderException(ExceptionDescriptor._tag_long_nec, null);
        }
        // The class bits land in the top two bits of the short, above the 14-bit tag number.
        mTag = (short)(tag | (tagClass << 8));
        return mTag;
    }

    /**
     * Set capture buffer.
     */
    public void setCaptureBuffer(ByteArrayOutputStream buf) {
        // Passing null stops capturing.
        mBuf = buf;
    }
}
