package com.obvivia.coders.ber;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
	Provides means to create ByteStorage objects.
	It is purposed to be used in case when source of the data is
	represented as two byte encoded unicode strings and 
	it has to be transfered as a byte stream into an octet string
	as a contents of this object.

*/
public class StringToByteStorage implements com.obvivia.asn1.ByteStorage {
	protected com.obvivia.asn1.CharStorage mChars = null;
	static int cDEFAULT_CAPACITY = 1024;
	static int cDEFAULT_INCREMENT = 1024;
	
	public StringToByteStorage (com.obvivia.asn1.CharStorage str) {		
		mChars = str;		
	}
	
	public int getKind() {
    	return 0;
    }
    
    /**
		 Returns the size of the storage object, which is the
		 number of characters of the underlying character storage.
		 In case of the incoming stream size is unknown a negative
		 value is returned.
	   */	
    public long getSize() {	    	
		// Because each character gives one byte, the character count is also the byte count.
		return mChars.getSize();
    }
    
    /**
		 This method does nothing.

	   */ 
    public void reset(boolean valid) {    	
    	
    }
    
    /**
		 This method does nothing.
    */ 
    public void deallocate() {
    }
    
    /**
		 Not implemented.
    */     
    public com.obvivia.asn1.Storage copy() {    	
    	return null;
    }
    
    /**
		 Returns false. 

		 @return false
	   */
    public boolean canWrite() {
    	return false;
    }
    
   /**
		Returns true. 

	@return true
	   */    
    public boolean canRead() {
    	return true;
    }

	public OutputStream getWriter(boolean autoExtend) throws com.obvivia.asn1.StorageException {
		return null;
	}
	
	/**
		Does nothing. 
	   */
	public void load(InputStream reader, long size, boolean autoShrink) {
	}
	
    /**
	Creates on the fly input stream which performs
	conversion from the characters of the storage
	into the stream of bytes.

	@return input stream of bytes
   	*/        
    public InputStream getReader() throws com.obvivia.asn1.StorageException {
    	
    	  Reader reader = mChars.getReader();
    	  
    	  // An unknown (negative) size needs the buffered reader, which detects the end through
    	  // ready().
    	  if (mChars.getSize() < 0)
    	    return new BufferedByteReader(this, reader);
    	  else
    	    return new ByteReader(this, reader);
    }
    
    // Converts characters to bytes on the fly, keeping the
    // low-order byte of each character.
    
    static public class ByteReader extends java.io.InputStream {
		private java.io.Reader mReader;
		private final StringToByteStorage owner; 
		
		// This constructor get as input a existing instance of the reader
		// from which it will retrieve each character and keep
		// its low-order byte.
	    ByteReader (StringToByteStorage aOwner, java.io.Reader rdr) {	    	
	    	owner = aOwner; 
	    	mReader = rdr;
	    }
	    
       /**
	Read in a byte from the ByteReader. Returns -1 when it exceeds
	the file's end.
	@return byte read from the stream; -1 if it reached the end.
    	   */
		public int read() throws java.io.IOException {
				int c = mReader.read();
				// -1 must be tested before masking, because -1 & 0xFF would be 0xFF.
				return c == -1 ? -1 : c & 0xFF;
		}
    	
		/**
			Closes the Reader.
		   */
		public void close () throws java.io.IOException {
			mReader.close();
		}
	}	

	// Converts characters to bytes on the fly, keeping the
	// low-order byte of each character, for streams of unknown size.
    
    static public class BufferedByteReader extends java.io.InputStream {
		private java.io.Reader mReader;
		private final StringToByteStorage owner;
			// Current position where read occurs.
		private int mPos; 
				// Filled buffer portion.
		private int mCount;
				// Defines the size of the buffer.
		private int mCapacity;
		private byte[] mBuffer;
		protected int mIncrement;
		
		/**
		 * The buffer starts at 1024 bytes and grows by 1024.
		 */
		BufferedByteReader(StringToByteStorage aOwner, java.io.Reader rdr) {
			this(aOwner, rdr, StringToByteStorage.cDEFAULT_CAPACITY, 
				StringToByteStorage.cDEFAULT_INCREMENT);
		}
		
		// This constructor get as input a existing instance of the reader
		// from which it will retrieve each character and keep
		// its low-order byte.
	    BufferedByteReader (StringToByteStorage aOwner, java.io.Reader rdr, 
	    			int aCapacity, int anIncrement) {
	    	owner = aOwner; 
	    	mReader = rdr;
	    	mBuffer = new byte[aCapacity];
	    	mCapacity  = aCapacity;
	    	mPos = 0;
	    	mCount = 0;
	    	mIncrement = anIncrement;	    	
	    }

		/**
		 * When the buffer is drained, it refills from whatever the reader has ready.
		 */
		public int available() throws java.io.IOException {
			if (mPos < mCount) {
				return mCount - mPos;
			} else {
				fillBuffer();
				return mCount - mPos;
			}
		}
	    
		// Puts into the empty buffer as many bytes as possible.
	    void fillBuffer() throws java.io.IOException {
	    	// Only called once the buffer is fully consumed, so resetting both indexes loses
	    	// nothing. It reads only while ready() is true, and an empty fill is treated as end of
	    	// data.
	    	mPos = 0;
	    	mCount = 0;
	    		    	
	   		while(mReader.ready()) {
	   			addToBuffer(mReader.read() & 0xFF);
	   		}
	    }
	    
	    void addToBuffer(int aChar) {
    		if (mCount == mCapacity) {	
    			resizeBuffer();
    		}
    		
    		mBuffer[mCount++] = (byte) aChar;
    	}
    	
    	/**
    	 * Grows linearly and never shrinks. One fill may hold everything the reader has ready.
    	 */
    	void resizeBuffer() {   			
			mCapacity += mIncrement;
    		    		
			byte[] buf = new byte[mCapacity];			
			System.arraycopy(mBuffer, 0, buf, 0, mCount);
			mBuffer = buf;
		}      
    	
       /**
			Read in a byte from the ByteReader. Returns -1 when it exceeds
			the file's end.
			@return byte read from the stream; -1 if it reached the end.
    	   */
		public int read() throws java.io.IOException {
			if (mPos < mCount) {
				return mBuffer[mPos++] & 0xFF;
			} else {
				fillBuffer();
				if (mCount == 0)
					return -1;

				return mBuffer[mPos++] & 0xFF;
			}				
		}
		
		/**
		 * Copies until len is satisfied or a refill yields nothing, then returns the count copied,
		 * or -1 when nothing was copied because the data has ended.
		 */
		public int read(byte[] b, int off, int len) throws java.io.IOException {
			int curLen;
			int totLen = 0;
			
			while(len > 0) {
				curLen = Math.min(mCount - mPos, len);
				if (curLen > 0) {
					System.arraycopy(mBuffer, mPos, b, off, curLen);
					mPos += curLen;
					off += curLen;
					len -= curLen;
					totLen += curLen;
				} else {
					fillBuffer();
					if (mCount == 0) 
						return totLen == 0 ? -1 : totLen;
				}
			}
			
			return totLen;
		}
		
    	
		/**
			Closes the Reader.
		   */
		public void close () throws java.io.IOException {
			mReader.close();
		}
	}	
}
