package com.obvivia.coders.per;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Data output stream class supporting binary bit encodings.
 *
 */

public class OutputBitStream extends OutputStream {
    protected OutputBitStream() {
    }

    /**
     * Starts at an octet boundary with no bits pending and the count at zero.
     */
    protected OutputBitStream open(OutputStream outputStream) throws NullPointerException
    {
        if (outputStream == null) {
            throw new NullPointerException("The constructor requires " +
                                           "non null OuputStream parameter");
        }
        out            = outputStream;
        mBitPosition   = 0;
        mAccumulator   = 0;
        mOctetsWritten = 0;
        return this;
    }

    /**
     * Bits fill the accumulator from the most significant position, and a full octet is written
     * out at once.
     */
    public void writeBit(boolean bit) throws IOException {
        if (bit) {
            mAccumulator |= (0x80 >> mBitPosition);
        }
        mBitPosition++;
        if (mBitPosition > 7) {
            writeOctet(mAccumulator);
            mAccumulator = 0;
            mBitPosition = 0;
        }
    }

    /**
     * Writes the low nbits of value, most significant first, e.g. 12 bits at position 5 put 3 bits
     * in the current octet, then one whole octet, leaving 1 bit pending at position 1.
     */
    public void writeBits(int value, int nbits) throws IOException, IllegalArgumentException {
        if (nbits > 32 ||  nbits < 0)
            throw new IllegalArgumentException("Argument " +
                    nbits + " is out of range");

        if (nbits > 0) {
            int left = 8 - mBitPosition;
            int mask = 0xFF >> mBitPosition;
            if (nbits <= left) {
                // Additive operators bind tighter than shifts, so this is value << (left - nbits).
                // The mask keeps only the free positions.
                mAccumulator |= ((value << left - nbits) & mask);
                mBitPosition += nbits;
                if (mBitPosition > 7) {
                    writeOctet(mAccumulator);
                    mAccumulator = 0;
                    mBitPosition = 0;
                }
            } else {
                // fill up the current octet with the leading bits
                mAccumulator |= ((value >> (nbits - left)) & mask);
                writeOctet(mAccumulator);
                int remainder = nbits - left;
                // write the whole octets that follow
                while (remainder > 7) {
                    remainder -= 8;
                    // Bits above the lowest 8 are dropped, since OutputStream.write(int) writes
                    // only the low 8 bits.
                    writeOctet(value >> remainder);
                }
                if (remainder > 0)
                    mAccumulator = value << 8 - remainder;
                else
                    mAccumulator = 0;
                mBitPosition = remainder;
            }
        }
    }

    /**
     * Writes 8 bits specified in <code>value</code>
     * starting from the most significant bit position
     */
    public void write(int value) throws IOException {
        // When unaligned, the octet is split: its head completes the current octet and its tail
        // stays pending, so the position does not change.
        if (mBitPosition == 0) {
            writeOctet(value);
        } else {
            int x0 = 0x000000FF & value;
            mAccumulator |= (x0 >> mBitPosition);
            writeOctet(mAccumulator);
            mAccumulator = x0 << 8 - mBitPosition;
        }
    }

    /**
     * Writes the given number of octets from the buffer
     * starting at the given offset.
     */
    public void write(byte b[], int off, int nbits) throws IOException
    {
        // nbits counts octets, as the call to writeOctets shows.
        if (b == null)
            throw new NullPointerException("Data buffer is null");
        if (off < 0 || nbits < 0 || nbits > b.length - off)
            throw new IndexOutOfBoundsException("Number of bits to write " +
                                "and/or offset are illegal");
        if (nbits > 0) {
            if (mBitPosition == 0) {
                writeOctets(b, off, nbits);
            } else {
                int shift = 8, temp;
                shift -= mBitPosition;
                for (int i = 0; i < nbits; i++) {
                    temp = 0x000000FF & b[off + i];
                    mAccumulator |= (temp >> mBitPosition);
                    writeOctet(mAccumulator);
                    mAccumulator = temp << shift;
                }

            }
        }
    }

    // Flushes the stream
    public void flush() throws IOException {
        // Pads to an octet boundary with zero bits. The wrapped stream itself is not flushed.
        writePaddingBits();
    }

    /**
     * Closes this OutputStream object, but does not close
     * the underlying wrapped <code>OutputStream</code> object.
     *
     * @exception IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        flush();
        out = null;
    }

    // --------------------- I N T E R N A L  U T I L S  -----------------

    protected int writePaddingBits() throws IOException {
        // Returns how many zero bits were added, 0 when already aligned.
        int nbits = 0;
        if (mBitPosition != 0) {
            nbits = 8 - mBitPosition;
            writeOctet(mAccumulator);
            mBitPosition = 0;
            mAccumulator = 0;
        }
        return nbits;
    }

    protected int bitsWritten() {
        // e.g. 2 octets and 3 pending bits give 19.
        return mOctetsWritten * 8 + mBitPosition;
    }

    protected void writeOctet(int value) throws IOException {
        out.write(value);
        mOctetsWritten++;
    }

    protected void writeOctets(byte[] data, int ofs, int size) throws IOException {
        out.write(data, ofs, size);
        mOctetsWritten += size;
    }

    /**
     * 8 for an untouched stream, otherwise the free bits of the current octet, and 0 when aligned
     * after some output.
     */
    protected int unusedBits() {
        int nbits = 0;
        if (bitsWritten() == 0)
            nbits = 8;
        else if (mBitPosition != 0)
            nbits = (8 - mBitPosition);
        return nbits;
    }

    //=====================================================================
    // ============= D A T A ===================================
    //=====================================================================
    /**
     *  Useful arithmetics: number of bits written so far is calculated
     *  as the following:
     *  nbits_written = mOctetsWritten * 8 + mBitPosition;
     */
    protected int           mAccumulator = 0; // this is where bits "fall in"
    protected int           mBitPosition = 0; // position in the byte 0..7
    protected OutputStream  out          = null;  // underlying wrapped stream
    protected int           mOctetsWritten = 0;
}
