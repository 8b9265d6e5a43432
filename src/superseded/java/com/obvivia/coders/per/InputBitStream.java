package com.obvivia.coders.per;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data to input PER encoding.
 *
 */

public class InputBitStream extends InputStream {

    // Constructor.
    protected InputBitStream() {}

    /**
     * Position 8 means no unread bits are held, so the first read fetches an octet. With
     * mOctetsRead at -1, bitsRead() starts at -8 + 8 = 0.
     */
    protected InputBitStream open(InputStream inputStream) throws IOException
    {
        if (inputStream == null)
            throw new NullPointerException("The constructor requires non " +
                                           "null InputStream parameter");
        in = inputStream;
        mBitPosition = 8;
        mOctetsRead = -1; // zero number of bits read
        return this;
    }

    /**
     * Read the next bit from the input stream
     */
    public boolean readBit() throws IOException {
        // Bits are taken most significant first.
        if (mBitPosition > 7) {
            mAccumulator = readOctet();
            mBitPosition = 0;
        }
        boolean value = (0 != (mAccumulator & (0x80 >> mBitPosition)));
        mBitPosition++;
        return value;
    }

    /**
     * Read an integer specified number of bits from the input stream.
     *
     * @param nbits the number of bits to read. The valid range of
     *        values is between 0 and 32 inclusive. If this parameter
     *        is zero the result is zero
     * @return the integer value constructed from nbits read
     */
    public int readBits(int nbits) throws IOException {

        int b = 0;
        int result = 0;
        if (nbits > 32 ||  nbits < 0)
            throw new IllegalArgumentException("Argument " +
                                    nbits + " is out of range");
        // When the request crosses octets, e.g. 12 bits at position 5, it takes 3 bits from the
        // accumulator, then one whole octet, then the top bit of a further octet, leaving the
        // position at 1.
        if (nbits > 0) {
            if (mBitPosition > 7) {
                mAccumulator = readOctet();
                mBitPosition = 0;
            }
            int available = 8 - mBitPosition;
            if (nbits <= available) {
                // Shift binds tighter than &, so the mask is 0xFF >> (8 - nbits), e.g. 0x07 for 3
                // bits.
                result = (mAccumulator >> (available - nbits)) & 0xFF >> (8 - nbits);
                mBitPosition += nbits;

            } else {
                // not enough bits in the accumulator: take the remaining ones,
                // then whole octets, then the leading bits of one more octet
                result = mAccumulator & 0xFF >> mBitPosition;
                // read whole octets
                for (nbits -= available; nbits > 7; nbits -= 8) {
                    b = readOctet();
                    result = (result << 8) | b;
                }
                if (nbits > 0) {
                    // at this point we have to read in the last octet
                    mAccumulator = readOctet();
                    result = (result << nbits) | (mAccumulator >> (8 - nbits));
                    mBitPosition = nbits;
                } else {
                    // we read up the whole octet
                    mBitPosition = 8; // this will prevent further reading this byte
                }
            }
        }
        return result;
    }


    /**
     * Reads the next 8 bits from the stream.
     *
     * @return next byte from the stream
     */
    public int read() throws IOException
    {
        // Aligned reads return the octet directly. Otherwise the 8 bits straddle two octets and
        // the bit position does not change.
        if (mBitPosition > 7)
            return readOctet();
        // accumulate byte composed of bits remaining in accu and last byte read
        int result = mAccumulator << mBitPosition;
        mAccumulator = readOctet();
        result |= (mAccumulator >>(8 - mBitPosition));
        // Masking drops the bits of the old accumulator shifted above bit 7.
        return result & 0xff; // we need to promote byte to int
    }


    /**
     * Reads the given number of octets into the buffer
     * starting at the given offset.
     */
    public int read(byte b[], int off, int nbits) throws IOException
    {
        // nbits counts octets here, as the call to readOctets shows. The return value is always
        // that count.
        if (b == null)
            throw new NullPointerException("Data buffer is null");
        if (off < 0 || nbits < 0 || nbits > b.length - off)
            throw new IndexOutOfBoundsException("Number of bits to read " +
                                "and/or offset are illegal");
        if (mBitPosition > 7) {
            if (nbits > 0)
                readOctets(b, off, nbits);
        } else {
            // Each output octet combines the unread bits of the current octet with the leading
            // bits of the next, keeping the bit position.
            int shift = 8, temp;
            shift -= mBitPosition;
            for (int i = 0; i < nbits; i++) {
                temp = mAccumulator << mBitPosition;
                mAccumulator = readOctet();
                // The byte cast drops the old accumulator bits shifted above bit 7.
                b[off + i] = (byte)(temp | (mAccumulator >> shift));
            }

        }
        return nbits; // returning the number of octets requested
    }

    /**
     * n counts octets. When unaligned, the unread bits of the current octet, plus n - 1 skipped
     * octets, plus the head of a freshly read octet add up to n octets, so the bit position is
     * kept.
     */
    public long skip(long n) throws IOException {
        if (n < 0)
            throw new IllegalArgumentException("Negative number of bits to " +
                                               "skip is invalid");
        if (n > 0) {
            if (mBitPosition > 7) {
                skipOctets(n);
            } else {
                if (n > 1)
                    skipOctets(n - 1);
                mAccumulator = readOctet();
            }
        }
        return n;
    }

    /**
     * Closes this stream object, but does not close
     * the underlying wrapped <code>InputStream</code> object.
     *
     * @exception IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        in = null;
        // Position 8 marks the accumulator as empty, so no stale bits are returned.
        mBitPosition = 8;
        mAccumulator = 0;
    }

    /**
     * Returns the unread bits left in the current octet, 0 when aligned, without reading anything.
     */
    protected int skipPaddingBits() {
        int count = 0;
        if (mBitPosition <= 7) {
            count = 8 - mBitPosition;
            mBitPosition = 8;
        }
        return count;
    }
    /**
     * Returns number of padding bits detected, or -1 if
     * a padding bit is not zero.
     *
     */
    protected int skipAndCheckPaddingBits() {
        // Reads the rest of the current octet. On the first set bit it returns -1, with the
        // position left just past that bit.
        int count = 0;
        int saved = mBitPosition;
        if (mBitPosition <= 7) {
            count = 8 - mBitPosition;
        }
        for (int i = 0; i < count; i++) {
            try {
                if (readBit())
                    return -1;
            } catch (IOException e) {
                System.out.println("Exception while CHekcing padding bits" + e);
            }
        }
        return count;
    }


    //====================================================================
    // The instance variables are protected so that the coder subclasses
    // can build additional logic upon this class.
    //=====================================================================


    /**
     * Useful arithmetics: number of bits read so far is calculated
     * as the following:
     *
     * nbits_read = mOctetsRead * 8 + mBitPosition;
     */
    protected int         mAccumulator = 0; // composed of octets read including the last one
    /**
     * 8 means every bit of the accumulator has been used.
     */
    protected int         mBitPosition = 8; // position of the last bit read in the accumulator
    protected int         mOctetsRead  = -1; // number of octets read including the last one

    /**  The underlying wrapped input stream */
    protected InputStream in = null;

    /**
     * This method returns number of bits read
     */
    protected int bitsRead() {
        // e.g. right after open this is 0. After one octet is fetched and 3 bits consumed,
        // mOctetsRead is 0 and the position 3, giving 3.
        return mOctetsRead * 8 + mBitPosition;
    }

    protected int readOctet() throws IOException {
        int octet = in.read();
        // -1 from the wrapped stream becomes EOFException before the octet is counted.
        if (octet == -1)
            throw new EOFException("Premature EOF");
        mOctetsRead++;
        return octet;
    }

    /**
     * InputStream.read may return fewer octets than asked, so it is repeated until all arrive or
     * EOF is reached.
     */
    protected void readOctets(byte[] data, int off, int size) throws IOException {
        int numread;
        int count = size;
        while (count > 0) {
            numread = in.read(data, off, count);
            if (numread == -1)
                throw new EOFException("Premature EOF");
            mOctetsRead += numread;
            if (numread == count) break;
            count -= numread;
            off += numread;
        }
    }

    protected void skipOctets(long count) throws IOException {
        // InputStream.skip may skip fewer octets. The loop retries until the count is met or a
        // call skips nothing, which is then reported as EOF.
        long numread = in.skip(count);
        long total = numread;
        if (numread != count) {
            while (numread > 0 && total < count) {
                numread = in.skip(count - total);
                total = total + numread;
            }
            if (total < count)
                throw new EOFException("Premature EOF");
        }
        // Counted only after the whole skip has succeeded.
        mOctetsRead += total;
    }
}
