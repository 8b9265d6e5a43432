package com.obvivia.coders.per;

import com.obvivia.coders.BitField;
import com.obvivia.coders.DecoderException;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads content split into fragments, each preceded by a length determinant that the coder decodes
 * from the wrapped stream. A read that spans a fragment boundary continues into the next fragment
 * without the caller noticing.
 */
final class FragmentedInputStream extends InputBitStream {

    private InputBitStream   in 	             = null;
	private int mRemainingOctets = 0;
	/**
	 * -1 means no fragment length has been decoded yet. The value is passed back to
	 * decodeLengthDeterminant as the previous length.
	 */
	private int mFragmentLength  = -1;
	private boolean  mLastFragment = false;
	private PerCoder            mCoder = null;	
	
	FragmentedInputStream(PerCoder coder, InputBitStream stream)
	{
		if(coder == null) throw new NullPointerException("the constructor does not accept null argument");
		in      = stream;
		mCoder  = coder;
	}

	/**
	 * Close the stream.
	 * @throws IOException
	 */
	
	public void close()
		throws IOException
	{
		mCoder = null;
		in     = null;
		mLastFragment = true;
		mRemainingOctets = 0;
		mFragmentLength  = -1;
	}

	/**
	 * Read a single octet from the stream.
	 * @return the octet read
	 * @throws IOException
	 */
	
	protected int readOctet()
		throws IOException
	{
		// check boundary condition first
		
		if(mRemainingOctets == 0) advanceToNextFragment(true);

		// read octet   
		
		int result = in.read();
		mOctetsRead++;
		mRemainingOctets--;
		return result;
	}
	
	protected void readOctets(byte[] data,int offset,int size)
	throws IOException
	{
		// The counter advances by the whole request at once, so bitsRead counts payload octets
		// only and never the length determinants read from the wrapped stream.
		mOctetsRead += size;
		while(size > 0) {
			if(mRemainingOctets == 0) advanceToNextFragment(true);
			// A request larger than the current fragment is split: take the rest of this fragment,
			// then the next pass decodes the next length.
			if(size > mRemainingOctets) {
				in.read(data,offset,mRemainingOctets);
				offset += mRemainingOctets;
				size -= mRemainingOctets;
				mRemainingOctets = 0;
			}
			else {
				in.read(data,offset,size);
				mRemainingOctets -= size;
				size = 0;
			}
		}
	}
	
	/**
	 * Skip the specified number of octets from the stream.
	 * @param size amount of bytes to skip
	 * @throws IOException
	 */

	protected void skipOctets(long size)
		throws IOException
	{
		mOctetsRead += (int) size;
		while(size > 0) {
			if(mRemainingOctets == 0) advanceToNextFragment(true);
			if(size > mRemainingOctets) {
				in.skip(mRemainingOctets);
				size -= mRemainingOctets;
				mRemainingOctets = 0;
			}
			else {
				in.skip(size);
				mRemainingOctets -= size;
				size = 0;
			}
		}
	}

	/**
	 * The method is called to signal the end of the wrapped
	 * (i.e. fragmented) section of the encoding. The method
	 * ignores all extra octets that may still remain in the
	 * latest fragment and looks for the latest fragment indicator
	 * - when found it terminates the end of the wrapped section
	 * and grants the caller back the access to the enclosing
	 * input stream.     
	 * @return the number of bits skipped
	 * @throws IOException   in case of an I/O error
	 */
	
	public int complete() 
		throws IOException 
	{
		// First, we should skip unexpected padding bits
		
		int result = skipPaddingBits();
		
		// Skip fragments until we get the last fragment
		
		while(true) {
			// Unread octets of the current fragment are discarded and reported as skipped bits,
			// e.g. 3 octets add 24.
			if(mRemainingOctets > 0) {
				in.skip(mRemainingOctets);
				result += (mRemainingOctets << 3);
			}
			if(mLastFragment) break;
			// False: an empty fragment is not an error while only draining to the last fragment.
			advanceToNextFragment(false);
		}
		
		// Return to the state of a freshly opened stream so another wrapped section can be read.
		mRemainingOctets = 0;
		mFragmentLength  = -1;
		mLastFragment    = false;
		mOctetsRead      = -1;

		return result;
	}
	
	/**
	 * The method is called when the content of the
	 * current fragment is consumed and a read request is made.
	 */
	
	private void advanceToNextFragment(boolean throwEof)
		throws IOException
	{
		// After the last fragment no more length determinants are decoded, so the remaining count
		// stays 0.
		if(mLastFragment == false) {
			try {
				mFragmentLength = mCoder.decodeLengthDeterminant(in,mFragmentLength);
				mRemainingOctets = mFragmentLength;
				mLastFragment = !mCoder.moreFragments();
			}
			catch(DecoderException xde) {
				// Decoder errors are rethrown as IOException to fit the stream method signatures.
				throw new IOException(
					  new StringBuffer()
					  .append("bad format of wrapped encoding: ")
					  .append(xde.getMessage()).toString());
			}
		}

		if(throwEof) {
			// Data was requested but the fragment is empty, or the last fragment was already used
			// up.
			if(mRemainingOctets == 0) 
				throw new EOFException("unexpected end of wrapped encoding");
		}
	}

	PerBitField mapBitfield(PerBitField result)
	{
		// Map through this stream's content bits first, then through the enclosing stream's,
		// giving positions in the outer encoding.
		result = super.mapBitfield(result);
		result = (PerBitField) in.mapBitfield(result);
		return result;
	}

	public void enablePositions(BitField field)
		throws IOException
	{
		super.enablePositions(field);

		// Decodes the first fragment header now without an EOF check, so an empty first fragment
		// fails only on the first read.
		advanceToNextFragment(false);
	}
}
