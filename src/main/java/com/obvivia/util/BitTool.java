package com.obvivia.util;

import com.obvivia.asn1.BitString;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.Bounds;

import java.io.IOException;
import java.io.InputStream;

/*
 * Utility class providing useful and efficient Bit manipulation operations.
 *
 */


public class BitTool
{
    /**
     * Mask for each bit within a byte, most significant first: index 0 is 0x80 and index 7 is
     * 0x01.
     */
    private static byte[] cBitValues = 
		{(byte)0x80,0x40,0x20,0x10,(byte)0x08,0x04,0x02,0x01};
    /**
     * Returns true if the bit referenced by n 
     * (most significant = 0th bit), is 1.
     *
     * @param n        bit number;
     *                 n=0 corresponds to the most significant bit of 
     *                 the leftmost byte
     *
     * @param bits     array of bytes from which a bit is extracted
     *
     */
    public static boolean getBit(int n, byte[] bits)
    {	    
        // Bit n lives in byte n/8 under mask n%8; for n = 10 that is byte 1 with mask 0x20. n must
        // lie between 0 and bits.length*8-1, or an index is out of bounds.
        return ((bits[ (n < 8) ? 0 : n/8 ] & cBitValues[n%8]) ==
		cBitValues[n%8]);
    }
    
    /**
     * Sets (1) the bit referenced by n
     * (most significant = 0th bit).
     *
     * @param n        bit number;
     *                 n=0 corresponds to the most significant bit of 
     *                 the leftmost byte
     *
     * @param bits     array of bytes in which a bit is set
     *
     */
    public static void setBit(int n, byte[] bits)
    {
        bits[ (n < 8) ? 0 : n/8 ] |= cBitValues[n%8] ;
    }

    
    /**
     * Clears (0) the bit referenced by n (most significant = 0th bit).
     *
     * @param n        bit number;
     *                 n=0 corresponds to the most significant bit of 
     *                 the leftmost byte
     *
     * @param bits     array of bytes in which a bit is cleared
     *
     */
    public static void clearBit(int n, byte[] bits)
    {
        bits[ (n < 8) ? 0 : n/8 ] &= ~(cBitValues[n%8]);
    }

    /**
     * Returns the number of trailing zeroes in the bit representation
     * of an integer.
     *
     * @param v         the bit sequence
     *
     * @param numBits   number of bits to look at
     *
     * @return          count of trailing zeroes
     */
    public static final int countTrailingZeroes(int v, int numBits)
    {
	// Counts from the least significant bit. v = 0b1000 with numBits 8 gives 3, and a value with
	// no 1 in its low numBits bits gives numBits.
	int i = 0;
	while (i < numBits) {
	    if ((v & 0x01) != 0)
		return i;
	    ++i;
	    v >>= 1;
	}
	return numBits;
    }

    /**
     * Computes the number of significant bits in a byte array.
     * Specifically, returns the number of bits excluding trailing
     * sequences of zeroes at the end of the array (least significant bit).
     *
     * @param bytes     byte array storing the bit sequence
     *
     * @param numBits   number of significant bits for the array
     *
     * @return          the number of significant bits excluding
     *                  trailing zeroes
     *
     *
     */
    public static final int countSignificantBits(byte[] bytes,
                                                 int numBits)
    {
        int numBytes = numBits / 8;
        int rem = numBits % 8;
        if (rem != 0) {
            // The shift moves the rem used bits of the partial byte down to the low end. Sign
            // extension only adds bits above rem, which countTrailingZeroes never reaches. For
            // numBits 12 and bytes {0xA0, 0x40}: 0x40 >> 4 is 0100, which has two trailing zeroes,
            // so rem becomes 2 and the result is 8 + 2 = 10.
            rem -= countTrailingZeroes(
                       bytes[numBytes] >> 8-rem, rem);
        }
        // Either the partial byte held no 1 bit or there was none, so the last 1 is in a whole
        // byte. All-zero input gives 0.
        if (rem == 0) {
            /* skip trailing 0's */
            while ((numBytes > 0) && (bytes[numBytes-1] == 0)) {
                --numBytes;
            }
            if (numBytes > 0) {
                --numBytes;
                // numBytes now indexes the last non-zero byte; its bits up to and including the
                // lowest 1 are counted.
                rem = 8 - countTrailingZeroes(bytes[numBytes], 8);
            }
        }
        return numBytes * 8 + rem;
    }

    /**
     * Computes the number of bits of a BitString value when only the
     * significant bits excluding any trailing zeroes are kept.
     *
     * @param bits    the BitString value with possible trailing zeroes to
     *                be truncated
     *
     * @return        number of bits in the BitString object after the
     *                transformation
     *
     * @see BitString#truncate
     */
    public static final int truncateTrailingZeroes(BitString bits)
    {
        return countSignificantBits(bits.byteArrayValue(), bits.getSize());
    }

    /**
     * Computes the length of a BitString value constrained by the
     * lower bound of a size constraint.  The size lower bound contraint
     * value as well as the bit string value itself is examined.  If the
     * size constraint exists and the length of the bit string value is less
     * than the lower bound, then the bit string is zero extended to the
     * lower bound. Otherwise the bit string is truncated to its
     * minimum value (without trailing zeroes) allowed by the constraints.
     *
     * @param bits    the BitString value with possible trailing zeroes to
     *                be truncated
     *
     * @param bitInfo descriptor for the bit string.  This contains any
     *                size constraints.
     *
     * @return        number of bits in the BitString object after the
     *                transformation
     *
     * @see BitString#truncate
     * @see BitString#padToLowerBound
     */
    public static final int padOrTruncate (BitString bits,
					   BitStringInfo bitInfo)
    {
	byte[] bytes = bits.byteArrayValue();
	int numBits = bits.getSize();
	Bounds b = bitInfo.getBounds();
	// Only a length strictly below the bound is padded here. A length equal to the bound is
	// truncated and then fitted to the constraints.
	if (b.hasLowerBound()) {
	    int lowerBnd = (int)b.getLowerBound();
	    if (numBits < lowerBnd) {
		return lowerBnd;
	    }
	}
	/* Truncate bit string as required */
	numBits = countSignificantBits(bytes, numBits);

	/* apply any further size constraints */
	numBits = computeMinimalLength(numBits, bitInfo);
	return numBits;
    }

    public static final int computeMinimalLength (int numBits,
				    		  BitStringInfo bitInfo)
    	    	    	    	    	
    {
	Bounds b = bitInfo.getBounds();
	// A closest permitted size below numBits is ignored, so the result is never shorter than the
	// significant bits.
	int trialLen = (int)b.findClosestNumber(numBits);
	return ((trialLen > numBits) ? trialLen : numBits);
    }

    /**
     * Computes the length of a BitString value constrained by the
     * lower bound of a size constraint.  The size lower bound contraint
     * value as well as the bit string value itself is examined.  If the
     * size constraint exists and the length of the bit string value is less
     * than or equal to the lower bound, then the bit string is zero extended
     * to the lower bound. Otherwise the bit string is truncated to its
     * minimum value (without trailing zeroes) allowed by the constraints.
     *
     * @param storage the BitString value with possible trailing zeroes to
     *                be truncated
     *
     * @param numBits number of bits in the BitString object before the
     *                transformation
     *
     * @param bitInfo descriptor for the bit string.  This contains any
     *                size constraints.
     *
     * @return        number of bits in the BitString object after the
     *                transformation
     *
     * @see BitString#padToLowerBound
     * @see BitString#truncate
     */
    public static final int padOrTruncate (
					/* InputOutput */ ByteStorage storage,
			    	    int numBits,
			    	    BitStringInfo bitInfo)
			    	    	    throws IOException
    {
	Bounds b = bitInfo.getBounds();
	if (b.hasLowerBound()) {
	    int lowerBnd = (int)b.getLowerBound();
	    // In this overload a length equal to the lower bound also returns the bound, without
	    // reading the storage.
	    if (numBits <= lowerBnd) {
		return lowerBnd;
	    }
	}
	/* truncate and apply any further size constraints */
	numBits = countSignificantBits(storage, numBits);
	numBits = computeMinimalLength(numBits, bitInfo);
	return numBits;
    }

    /**
     * Counts the number of significant bits in a bit sequence,
     * that is, the bits up to and including the last 1 bit, since
     * insignificant 0's at the end are ignored.
     * <p>For example, 01001010B has 7 significant bits;
     * 0101B has 4 sigificant bits; 00B has 0 significant bits
     *
     * @param data storage providing byte access to the bit sequence
     *
     * @param numBits number of bits to read from the storage
     *
     * @return number of significant bits
     *
     * @throws IOException I/O error accessing the bit sequence
     */
    public static final int countSignificantBits(
							ByteStorage data,
			    			    	int numBits
			    	    	    	    	    	    )
    	    	    	    	    	    	    throws IOException
    {
	InputStream reader = data.getReader();
	try {
	    int numBytes = numBits / 8;
	    int rem = numBits % 8;

	    int cum = 0;
	    int last = -1;
	    for (int i = 0; i < numBytes; ++i) {
		// The storage must supply (numBits+7)/8 bytes. read() returns -1 at the end of the stream,
		// and this test would count that as a non-zero byte.
		int bits = reader.read();
		if (bits != 0) {
		    last = i;
		    cum = bits;
		}
	    }
	    // The partial byte comes after every whole byte, so a 1 bit there decides the answer. For
	    // rem 3 and byte 0xC0: 0xC0 >> 5 is 110, which has one trailing zero, giving numBytes*8 +
	    // 2.
	    if (rem > 0) {
		int v = (reader.read() & 0x0FF);
		v >>= 8 - rem;
		if (v != 0) {
		    while (rem > 0 && (v & 0x01) == 0)
		    {
			v >>= 1;
			--rem;
		    }
		    return rem + numBytes * 8;
		}
	    }
	    if (last == -1) {
		return 0;  // all of the data is 0 bits
	    }
	    else {
		// cum is the last non-zero whole byte, at index last. Its bits up to the lowest 1 are
		// added to the last*8 bits before it.
		rem = 8;
		while (rem > 0 && (cum & 0x01) == 0) {
		    cum >>= 1;
		    --rem;
		}
		return last * 8 + rem;
	    }
	}
	finally {
	    // Closed in finally so the reader is released even when a read throws.
	    reader.close();
	}
    }
}
