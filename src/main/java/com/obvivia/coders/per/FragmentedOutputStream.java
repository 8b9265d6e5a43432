package com.obvivia.coders.per;

import com.obvivia.coders.EncoderException;

import java.io.IOException;

/**
 * <p>This class implements an OutputBitStream that can be used for
 * PER fragmented encoding. It accumulates output in a buffer until 64K
 * octets has been accumulated; then it sends the buffer contents
 * to the underlying wrapped stream and resets the buffer
 * for the next fragment.</p>
 *
 * <p><i>This utility class is intended for internal use only,
 * and should never be instantiated outside the PER coder package.</i></p>
 *
 */

final class FragmentedOutputStream extends OutputBitStream {

    /**
     * Creates a stream writing the fragments to the given output.
     */
    FragmentedOutputStream(PerCoder coder, OutputBitStream output) {
        // Only the coder is checked here. A null output fails when bitsWritten is called below.
        if (coder == null)
            throw new NullPointerException("the constructor does not accept " +
                                           "null argument(s)");
        mCoder = coder;
        out = output;
        // These are the bits already in the wrapped stream, so complete() reports only what this
        // stream adds.
        mPos = output.bitsWritten();
    }

    /**
     * Closes this stream object but does not flush or close
     * the underlying wrapped <code>OutputStream</code> object.
     *
     * @exception IOException
     */
    public void close() throws IOException {
        // Buffered octets that complete() has not sent are dropped, not written.
        mCoder = null;
        out = null;
        buffer = null;
        used = 0;
        capacity = 0;
        freeze = false;
    }

    /**
     * Writes 8 bits specified in <code>value</code>
     * starting from the most significant bit position
     */
    protected void writeOctet(int value) throws IOException {
        if (used >= capacity) {
            makeSpace(1);
        }
        buffer[used++] = (byte)value;
        mOctetsWritten++;
    }

    /**
     * Writes an array of whole octets
     */
    protected void writeOctets(byte[] data, int offs, int size) throws IOException {
        mOctetsWritten += size;
        while (size > 0) {
            // In frozen mode the buffer is written out only when full, so the request is split,
            // e.g. with 60000 used and 10000 to write, 5536 fill this 64K fragment, it is sent,
            // and 4464 start the next.
            if (used + size > capacity)
                makeSpace(size);
            int count = capacity - used;
            if (count > size) {
                storeData(data, offs, size);
                size = 0;
            } else {
                storeData(data, offs, count);
                offs += count;
                size -= count;
            }
        }
    }

    /**
     * Terminates fragmented encoding and sends
     * out the contents of the remaining buffered
     * data, if any. Returns the number of bits written
     * to the wrapped stream since the previous completion.
     */
    public int complete() throws IOException {
        // flush pads the last partial octet with zeros into the buffer, since writeOctet is
        // overridden here.
        flush();
        int bits;
        try {
            // The remaining buffer, possibly empty, becomes the final part of the encoding.
            PerByteArray.encodeByteArray(buffer, used, mCoder, out, false);
            bits = mPos;
            mPos = out.bitsWritten();
            bits = mPos - bits;
        } catch(EncoderException e) {
            throw new IOException(e.toString());
        } finally {
            // Counters are reset even when encoding fails, so the next value starts with an empty
            // buffer.
            mOctetsWritten = 0;
            used = 0;
        }
        return bits;
    }

    /**
     * Until 64K the buffer grows by doubling from 32, so it lands exactly on 0x10000, e.g. 40 used
     * plus 100 needs 140 and the capacity goes 32, 64, 128, 256. Once 64K is reached it is frozen,
     * and each full buffer is written as one fragment with its length determinant.
     */
    private void makeSpace(int demand) throws IOException {
        if (freeze) {
            if (used >= capacity) {
                mCoder.encodeLengthDeterminant(capacity, out);
                out.write(buffer, 0, capacity);
                used = 0;
            }
        } else {
            int req = used + demand;
            if (capacity == 0) capacity = 32;
            // Growth stops at 0x10000 even when the demand is larger. writeOctets stores the rest
            // in later passes.
            while(capacity < req && capacity < 0x10000) {
                capacity *= 2;
            }
            if (capacity == 0x10000) freeze = true;
            byte[] tbuf = buffer;
            int tused = used;
            buffer = new byte[capacity];
            used = 0;
            // The old contents move to the front of the new buffer. On the first growth the old
            // buffer is null and nothing is copied.
            storeData(tbuf, 0, tused);
        }
    }

    /**
     * Callers ensure there is room for size octets.
     */
    private void storeData(byte[] data, int offs, int size) {
        if (data != null) {
            for(int i = 0; i < size; i++)
                buffer[used+i] = data[offs+i];
            used += size;
        }
    }

    //  ***** D A T A *****
    private boolean freeze    = false; // true in the final 64K fragment
    private int   used        = 0;     // number of bytes used
    private int   capacity    = 0;     // current buffer capacity
    private byte[] buffer     = null;  // buffer with data

    private OutputBitStream out = null; // where to write completed fragments
    private PerCoder mCoder   = null;  // coder to use for writing length
    private int   mPos;                // bits written to the wrapped stream at the last completion
}
