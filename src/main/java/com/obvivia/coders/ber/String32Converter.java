package com.obvivia.coders.ber;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs each group of four octets, big-endian, into one int; for example, 00 00 00 41 becomes
 * 0x41. The capacity is the number of characters expected.
 */
public class String32Converter extends OutputStream{
	protected int[] mChars;
	protected int   mBytes = 0;
	protected int   mCount = 0;
	protected int   mNextChar = 0;// Contain last int to page
											// to characters array after 
											// each 4 octet was filled
	
	public String32Converter (int capacity){
		mChars = new int[capacity];
		
		mBytes = 0;
		mCount = 0;
		mNextChar = 0;
	}
	
	public void write(int b) throws IOException {
		// More octets than capacity times four is rejected.
		if (mCount == mChars.length)
		    throw new IOException("Invalid encoding of the UniversalString: " + "number of contents octets is not multiple of 4");

		mNextChar = mNextChar << 8;
		mNextChar |= (b & 0xFF);

		// Every fourth octet, when mBytes & 3 is 3, completes a character.
		if ((mBytes & 0x3) != 3) { // Character not complete yet
	
			++mBytes;
		}
		else { // Send the new character completed by 4 byte to 
				// universal string
						
			mChars[mCount++] = mNextChar;
			mNextChar        = 0;
			++mBytes;
		}
	}

	/**
	 * Returns the internal array. Slots never filled stay 0, and trailing partial octets are not
	 * included.
	 */
	public int[] toIntArray () {

		return mChars;		
	}
}
