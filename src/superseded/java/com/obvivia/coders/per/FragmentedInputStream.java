package com.obvivia.coders.per;

import com.obvivia.coders.DecoderException;

import java.io.EOFException;
import java.io.IOException;

/**
 * <p>This class implements an InputBitStream that can be used for
 * PER fragmented decoding. It reads the enclosed data fragment by
 * fragment and prevents reading beyond the enclosed data.</p>
 *
 * <p><i>This utility class is intended for internal use only,
 * and should never be instantiated outside the PER coder package.</i></p>
 */

final class FragmentedInputStream extends InputBitStream {

    /**
     * Creates a stream reading the fragments from the given input.
     */
    FragmentedInputStream(PerCoder coder, InputBitStream input) {
        // Only the coder is checked. It decodes every fragment length, so a null coder would fail
        // only at the first read.
        if (coder == null) {
            throw new NullPointerException("the constructor does not accept " +
                    "null argument");
        }
        in = input;
        mCoder = coder;
    }

    /**
     * Closes this stream object, but does not close
     * the underlying wrapped <code>InputStream</code> object.
     *
     * @exception IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        // With mLastFragment true and no octets left, any later read ends in EOFException rather
        // than a null dereference on the dropped input.
        mCoder = null;
        in = null;
        mLastFragment = true;
        mRemainingOctets = 0;
        mFragmentLength = -1;
    }

    protected int readOctet() throws IOException {
        // An exhausted fragment is replaced by the next one before reading. Reading past the last
        // fragment throws EOFException.
        if (mRemainingOctets == 0)
            advanceToNextFragment(true);
        int value = in.read();
        mOctetsRead++;
        mRemainingOctets--;
        return value;
    }

    protected void readOctets(byte[] data, int off, int size) throws IOException {
        // The counter covers the whole request up front. The loop then splits it at fragment
        // boundaries, e.g. 10 octets with 4 left in the fragment read 4 here and 6 from the next.
        mOctetsRead += size;
        // read as needed by the contents and the fragmentation schemes
        while (size > 0) {
            if (mRemainingOctets == 0)
                advanceToNextFragment(true);
            if (size > mRemainingOctets) {
                // InputBitStream.read fills the full count or throws, so its return value is not
                // checked.
                in.read(data, off, mRemainingOctets);
                off += mRemainingOctets;
                size -= mRemainingOctets;
                mRemainingOctets = 0;
            } else {
                in.read(data, off, size);
                mRemainingOctets -= size;
                size = 0;
            }
        }
    }

    protected void skipOctets(long count) throws IOException {
        // Same splitting as readOctets, applied to skipping.
        mOctetsRead += count;
        // skip as needed by the contents and the fragmentation schemes
        while (count > 0) {
            if (mRemainingOctets == 0)
                advanceToNextFragment(true);
            if (count > mRemainingOctets) {
                in.skip(mRemainingOctets);
                count -= mRemainingOctets;
                mRemainingOctets = 0;
            } else {
                in.skip(count);
                mRemainingOctets -= count;
                count = 0;
            }
        }
    }

    /**
     * Discards the padding of the current octet and the rest of every fragment up to the last one,
     * and returns the number of bits dropped, e.g. 3 padding bits plus 2 octets give 19.
     */
    public int complete() throws IOException {
        int bits = skipPaddingBits();
        for (;;) {
            if (mRemainingOctets > 0) {
                in.skip(mRemainingOctets);
                bits += (mRemainingOctets << 3);
            }
            if (mLastFragment)
                break;
            // A final fragment of zero length is allowed here, so reaching the end of data is not
            // an error.
            advanceToNextFragment(false); // do not fail at end of data
        }
        // at this point we need to reset the counters back to the initial values
        mRemainingOctets = 0;
        mFragmentLength = -1;
        // Clearing mLastFragment makes the next read start a new wrapped encoding with its own
        // length determinant.
        mLastFragment = false;
        mOctetsRead = -1;
        return bits;
    }

    private void advanceToNextFragment(boolean required) throws IOException {
        // read the length determinant of the next fragment
        if (!mLastFragment) {
            try {
                // The previous fragment length, -1 before the first, is passed to the coder along
                // with the new determinant.
                mFragmentLength = mCoder.decodeLengthDeterminant(in, mFragmentLength);
                mRemainingOctets = mFragmentLength;
                mLastFragment = !mCoder.moreFragments();
            } catch(DecoderException e) {
                // DecoderException is turned into IOException so callers of the stream methods
                // only see IOException.
                throw new IOException("bad format of wrapped encoding: " + e.getMessage());
            }
        }
        // Only a read that needs data fails here. A zero-length fragment, or the end of the last
        // one, ends the wrapped encoding.
        if (required && mRemainingOctets == 0)
            throw new EOFException("unexpected end of wrapped encoding");
    }

    //  ***** D A T A *****
    private int   mRemainingOctets = 0;
            // unused octets in the current fragment
    private int   mFragmentLength  = -1;
            // cached value of the last fragment length
    private boolean mLastFragment  = false;
            // true if the final fragment is being read
    private InputBitStream in      = null;
    private PerCoder     mCoder    = null;
}
