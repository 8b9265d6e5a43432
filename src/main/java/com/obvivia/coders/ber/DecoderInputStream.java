/*
 * Wraps an InputStream for BER decoding so that each read either delivers the requested octets or
 * throws DecoderException with _more_input, counting every octet consumed in mBytesRead. When a
 * capture buffer is set, the octets read are copied into it as well, so a caller can keep the raw
 * encoding of what was decoded. decodeTag turns identifier octets into a short tag and records the
 * constructed bit. offset turns the byte count into a bit position, mapped through a content
 * BitField when one is set.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.BitField;
import com.obvivia.coders.DecoderException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecoderInputStream {
    protected InputStream mIn;
    protected long mBytesRead = 0;


    private short          mTag = 0;
    private boolean        mConstructed = false;
    private ByteArrayOutputStream mBuf = null;



    protected DecoderInputStream() {}

    public DecoderInputStream(InputStream source) {
        mIn = source;
        mBytesRead = 0;
    }

    /**
     * Rebinds to a new source and clears the count and the capture buffer so the object can be
     * reused; unlike the public constructor, it rejects null.
     */
    protected DecoderInputStream open(InputStream src) {
        if (src == null) {
			throw new NullPointerException("The constructor requires non null " +
				"InputStream parameter");
		}

        mIn = src;
		mBytesRead = 0;
		mBuf = null;

		return this;
    }

    /**
     * Never returns -1, because end of input is an error here.
     */
    public int read() throws DecoderException, IOException {
        int c = mIn.read();

        if (c == -1) {
            throw new DecoderException(ExceptionDescriptor._more_input, null);
        }

        mBytesRead++;

        if (mBuf != null){
        	mBuf.write(c);
        }

        return c;
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked. The result equals the
     * requested len, and the captured bytes are copied once at the end, from the starting offset.
     */
    public int read(byte[] b, int off, int len)
            throws DecoderException, IOException {
        int tot = 0,
            st  = off,
            l;

        while (len > 0) {
            l = mIn.read(b, off, len);
            if (l == -1) {
                throw new DecoderException(ExceptionDescriptor._more_input, null);
            }

            mBytesRead += l;
            tot += l;
            if (l == len) { // Number of bytes read matches requested number of bytes
                break;
            }
            off += l;
            len -= l;
        }

        if (mBuf != null){
        	mBuf.write(b, st, tot);
        }

        return tot;
    }

    public int read(byte[] b) throws DecoderException, IOException {
        return read(b, 0, b.length);
    }

    /**
     * With a capture buffer, the skipped octets must be kept, so they are read instead, with n
     * narrowed to int. Otherwise skip is retried until n is reached or it returns 0, and a
     * shortfall throws.
     */
    public long skip(long n) throws DecoderException, IOException {
        if (mBuf != null){
        	return (long) read(new byte[(int) n], 0, (int) n);
        }

        long l = mIn.skip(n),
             t = l;

        if (l < n) {
            while ((l > 0) && (t < n)) {
                l = mIn.skip(n - t);
                t += l;
            }

            if (t < n) {
                throw new DecoderException(ExceptionDescriptor._more_input, null);
            }
        }

        mBytesRead += n;

        return n;
    }

    public long count() {
        return mBytesRead;
    }


	public short decodeTag(BerCoder oss) throws DecoderException,
			IOException {
		int res = read();
		// The class bits are kept in place here and move to the high byte of the tag at the end.
		int val = res & 0xC0; // Initialization is based on 1st octet containg class information

		mConstructed = (res & 0x20) != 0;

		// Bits from 5 to 1
		res &= 0x1F;

		// Example: octets 0xBF 0x20 give class 0x80, the constructed bit and the long form. The
		// number becomes 0x20, which is at least 0x1F, so mTag = 0x20 | 0x8000 = 0x8020.
		if (res == 0x1F) {
			// High tag number form: the tag number follows in subsequent octets
			int i = 0;

			int octet = read();

			if (!oss.relaxedDecodingEnabled()) { // Check that no leading zero were used
				if ((octet & 0x7F) == 0) {
					throw new DecoderException(ExceptionDescriptor._tag_long_nec, null);
				}
			}

			res = octet & 0x7F; // Turn off High order bit

			while ((octet & 0x80) != 0) {
				octet = read();
				// Before each shift res must fit in 7 bits, so the tag number never exceeds 0x3FFF
				// and stays clear of the class bits at 0xC000.
				if ((res & ~0x7F) != 0) {
					throw new DecoderException(ExceptionDescriptor._tag_too_long, null);
				}
				res = (res << 7) + (octet & 0x7F);
			}

			if (!oss.relaxedDecodingEnabled()) { // Check that the high tag number form was necessary
				if (res < 0x1F) {
					throw new DecoderException(ExceptionDescriptor._tag_long_nec, null);
				}
			}
		}
		// Private class (0xC0) sets the sign bit, so such tags are negative as a short.
		mTag = (short) (res | (val << 8));
		return mTag;
	}
	
	

	public void setCaptureBuffer(ByteArrayOutputStream buf) {
		mBuf = buf;
	}

	BitField mContentBits = null;

	void setContentBitField(BitField content){
    	mContentBits  = content;
    }

	/**
	 * Position in bits, so a count of 3 gives 24 before any mapping.
	 */
	int offset(){
		int pos = (int)count() * 8;
		if (mContentBits != null){
    		return BerBitField.mapOffset(pos, mContentBits);
    	}

    	return pos;
    }
}
