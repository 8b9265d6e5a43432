package com.obvivia.coders.per;

import com.obvivia.coders.BitField;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * The class provides a stream for reading and decoding PER encodings.
 * <p>
 * The class takes as an argument an instance of the <code>InputStream</code>
 * class and provides a number of additional methods for accessing
 * the content on per-bit basis. The class also provides a mechanism
 * to report bit fields detected in the data being decoded.
 * 
 */

public class InputBitStream extends java.io.InputStream
{
    protected InputStream in = null;
    protected int mAccumulator = 0;
    /**
     * 8 means the accumulator is used up. 0..7 is the index of the next bit, most significant
     * first.
     */
    protected int mBitPosition = 8; 
	/**
	 * -1 with bit position 8 makes bitsRead return 0 before anything is read.
	 */
	protected int mOctetsRead  = -1;
	protected BitField m_ContentBits;
	/**
	 * Stack of open bit fields, created only by enablePositions. The bit field methods require it.
	 */
	Stack m_Fields;
	int mStartAlign,mStartLD;
    /**
     * The constructor is called by a derived class to
     * instantiate the stream. The calling instance later
     * opens the stream by calling the protected 
     * {@link #open(InputStream) open} method. 
     */
    
    protected InputBitStream() {}

    /**
     * A deferred call to the constructor.
     * The method lets a derived instance instantiate the stream
     * and open it later with the prep-created parameters.
     * @param inStream underlying input stream
     * @return this instance
     * @throws IOException exception
     */
     
    protected InputBitStream open(InputStream inStream)
    	throws IOException
    {
    	if(inStream == null)
    		throw new NullPointerException("The constructor requires non null InputStream parameter");
    
    	in = inStream;
    	// Forces the next bit read to fetch a fresh octet.
    	mBitPosition = 8;
    	mOctetsRead  = -1;
    	return this;
    }

    /**
     * Read a single bit from the stream.
     * @return the bit read
     * @throws IOException I/O exception
     */
     
    public boolean readBit()
    	throws IOException
    {
    	boolean result;
    	if (mBitPosition > 7) {
    		mAccumulator = readOctet();
    		mBitPosition = 0;
    	}
    
    	// Position 0 selects mask 0x80 and position 7 selects 0x01.
    	result = (mAccumulator & (0x80 >> mBitPosition)) != 0;
    
    	mBitPosition++;
    
    	return result;
    }
    
    /**
     * Read multiple bits from the stream.
     * The method extracts the requested number of bits from the stream and
     * returns them as an integer value.
     * @param numberOfBits number of bits to read
     * @return the extracted bits
     * @throws IOException I/O exception
     */

    public int readBits(int numberOfBits)
    	throws IOException 
    {
    	int result = 0;
    	
    	if(numberOfBits > 32 || numberOfBits < 0)
    		throw new IllegalArgumentException("Argument " + numberOfBits + " is out of range");
    
    	if(numberOfBits > 0){
    		if (mBitPosition > 7) {
    			mAccumulator = readOctet();
    			mBitPosition = 0;
    		}
    
    		int numberOfBitsLeftInAccumulator = 8 - mBitPosition;
    
    		if (numberOfBits <= numberOfBitsLeftInAccumulator) { 
    			int shift = numberOfBitsLeftInAccumulator - numberOfBits;
    			// E.g. accumulator 0xB6 (10110110) at position 2, reading 3 bits: shift 3, (0xB6
    			// >> 3) & 0x07 = 6, i.e. bits 1,1,0.
    			result = (mAccumulator >> shift) & (0xFF >> (8 - numberOfBits));
    			mBitPosition += numberOfBits;
    		}
    		else {
    			// The remaining low bits of the current octet become the high part of the result.
    			result = mAccumulator & (0xFF >> mBitPosition);
    			numberOfBits -= numberOfBitsLeftInAccumulator;
    
    			while(numberOfBits > 7) {
    				int octet = readOctet();
    				result = (result << 8) | octet;
    				numberOfBits -= 8;
    			}
    			if(numberOfBits > 0) {
    				mAccumulator = readOctet();
    				// Take the top bits of the new octet. The rest stay in the accumulator for
    				// later reads.
    				int octet = mAccumulator >> (8 - numberOfBits);
    				result = (result << numberOfBits) | octet;
    				mBitPosition = numberOfBits;
    			}
    			else mBitPosition = 8;
    		}
    	}
    
    	return result;
    }


	public int read()
		throws IOException
	{
		int result = 0;
		// Returns the next 8 bits from the current bit position. The position is unchanged
		// afterwards because exactly one octet's worth is consumed.
		int remove = mBitPosition;
		if(remove <= 7) {
			result = (mAccumulator << remove);
			mAccumulator = readOctet();
			remove = 8 - remove;
			result = result | (mAccumulator >> remove);
			// The left-shifted old accumulator carries bits above the low 8.
			result &= 0xFF;
		}
		else result = readOctet();
		return result;
	}
	
	public int read(byte[] b,int off,int len)
		throws IOException
	{
		if(b == null) throw new NullPointerException("Data buffer is null");
		if(off < 0 || len < 0 || len > b.length-off) 
			throw new IndexOutOfBoundsException("Number of bits to read and/or offset are illegal");

		if(mBitPosition > 7) {
			// An aligned stream can hand the whole request to readOctets.
			if(len > 0) readOctets(b,off,len);
		}
		else {
			int keep = mBitPosition;
			int remove = 8 - mBitPosition;
			for(int i = 0; i < len; i++){
				int result = mAccumulator << keep;
				mAccumulator = readOctet();
				result |= (mAccumulator >> remove);
				b[off + i] = (byte) result;
			}
		}
		
		// Always returns len and never -1.
		return len;
	}
	
	public long skip(long n)
		throws IOException
	{
		if(n < 0) throw new IllegalArgumentException("Negative number of bits to skip is invalid");
		if(n > 0) {
			// n counts octets. When unaligned, skip n-1 whole octets and load the nth, keeping the
			// bit position, so n*8 bits are passed.
			if(mBitPosition > 7) skipOctets(n);
			else {
				if(n > 1) skipOctets(n - 1);
				mAccumulator = readOctet();
			}
		}
		return n;
	}
	
	
	/**
	 * Close the stream.
	 * @throws IOException
	 */
	
	public void close()
		throws IOException
	{
		in = null;
		mBitPosition = 8;
		mAccumulator = 0;

		if(m_Fields != null){
			m_Fields.clear();
			m_Fields = null;
		}

		m_ContentBits = null;
	}
	
	/**
	 * Skip padding bits to position the stream to the next
	 * octet boundary.
	 */
	
	protected int skipPaddingBits()
	{
		int result = 0;
		// Already aligned when the position is 8, and 0 bits are skipped.
		if(mBitPosition <= 7) {
			result = 8 - mBitPosition;
			mBitPosition = 8;
		}
		return result;
	}
	
	protected int skipAndCheckPaddingBits()
	{
		// Returns -1 on the first set padding bit, otherwise the number of bits skipped.
		int nbits = 0;
		int pos = mBitPosition;
		if(mBitPosition <= 7)
			nbits= 8 - mBitPosition;
		for(int i = 0; i < nbits; ++i){
			try {
				if (readBit()) {
					// a non-zero padding bit was found
					return -1;
				}
			} catch (IOException e) {
				System.out.println("Exception while CHekcing padding bits" +e);
			}
		}
			
		return nbits;
	}
	
	
	protected int bitsRead()
	{
		// E.g. after the first octet is read (counter 0) and 3 bits consumed: 0*8+3 = 3.
		return (mOctetsRead * 8) + mBitPosition;
	}

	
	protected int readOctet() 
		throws IOException
	{
		int result = in.read();
		// End of input becomes EOFException, so callers never receive -1 here.
		if(result == -1) throw new EOFException("Premature EOF");
		mOctetsRead++;
		return result;
	}
	
	protected void readOctets(byte[] data,int offset,int size)
		throws IOException
	{
		while(size > 0) {
			int read = in.read(data,offset,size);
			if(read == -1) throw new EOFException("Premature EOF");
			mOctetsRead += read;
			// Short reads are repeated until size octets are filled.
			if(read == size) break;
			offset += read;
			size   -= read;
		}
	}
	
	protected void skipOctets(long size)
		throws IOException
	{
		long total = in.skip(size);
		if(total != size) {
			long skipped = total;
			// Stops when a skip call makes no progress. Any shortfall is reported as EOF.
			while(skipped > 0 && total < size) {
				skipped = in.skip(size - total);
				total += skipped;
			}
			if(total < size) throw new EOFException("Premature EOF");
		}
		mOctetsRead += total;
	}
	
	PerBitField beginBitfield(boolean includeLD)
	{
		// The start offset is a bit position from bitsRead.
		PerBitField result = new PerBitField(bitsRead(),includeLD);
		m_Fields.push(result);
		return result;
	}
	
	PerBitField endBitfield()
	{
		PerBitField result = (PerBitField) m_Fields.pop();
		result.close(bitsRead());
		return mapBitfield(result);
	}
	
	void beginAlign()
	{
		mStartAlign = bitsRead();
	}
	
	void endAlign()
	{
		// -1 means no alignment region is open.
		if(mStartAlign != -1) {
			int current = bitsRead();
			if(current > mStartAlign) {
				// Walks from innermost to outermost field and stops at the first that does not
				// take the padding.
				for(int i = m_Fields.size() - 1; i >= 0; i--)
					if(((PerBitField) m_Fields.get(i)).chopPadding(mStartAlign,current) == false) break;
			}
			mStartAlign = -1;
		}
	}
	
	void beginLD()
	{
		// Length determinant bits are tracked only when the innermost field excludes them.
		// Otherwise mStartLD stays -1 and endLD does nothing.
		if(((PerBitField) m_Fields.peek()).mIncludeLengthDeterminants == false)
			mStartLD = bitsRead();
	}
	
	void endLD()
	{
		if(mStartLD != -1) {
			int current = bitsRead();
			if(current > mStartLD)
				((PerBitField) m_Fields.peek()).exclude(mStartLD,current);
			mStartLD = -1;
		}
	}
	
	PerBitField mapBitfield(PerBitField result)
	{
		if(m_ContentBits != null)
			result = result.resolve(m_ContentBits);
		return result;
	}
	
	/**
	 * The method enables dynamic assessment of the bit position
	 * during the decoding. The parameter instance takes diverse action,
	 * depending on its run-time type. In particular, the instance
	 * may create a record of the observed bit positions, which may be
	 * useful to trace the process of decoding. 
	 */
 
	public void enablePositions(BitField content) throws IOException {
		m_ContentBits = content;
		// A new stack discards fields from any earlier call.
		m_Fields = new Stack();
		mStartAlign = -1;
		mStartLD = -1;
	}
}
