package com.obvivia.coders.xer;

import com.obvivia.asn1.XERWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * This class wraps another output stream, using a buffer of bytes to avoid
 * overhead of repeated calls to the underlying sink output stream.
 * In addition, it supports output of Unicode (multi-byte UTF-8) characters.
 * 
 */
public class XerWriter extends OutputStream implements XERWriter {
    /**
     * Underlying sink output stream
     **/ 
    protected OutputStream mSink = null;

    /*
     * Buffer for holding bytes
     **/
    protected byte [] mBuffer = null;
    
    /*
     * Position of next byte in buffer
     **/
    protected int mBufPos = 0;
    
    /*
     * Length of buffer
     **/
    protected int mBufLen = 0;

    protected String mStartTag = null;

    /**
     * Most bytes one character can take in this encoder (the 6-byte form up to 0x7fffffff); the
     * buffer is flushed whenever fewer than this many bytes are free.
     */
    static final int cMAX_WIDTH = 6;

    /**
     * Construct a buffered output stream wrapping sink.
     * @param sink output stream to be wrapped.
     **/ 
    public XerWriter (OutputStream sink)
    {
	this (sink, 512);
    }

    /**
     * Construct a buffered output stream wrapping a sink
     * output stream and with a specified buffer size.
     * @param sink output stream to be wrapped.
     * @param size size of internal buffer.
     **/ 
    public XerWriter (OutputStream sink, int size)
    {
	// A buffer smaller than cMAX_WIDTH could not hold one encoded character even right after a
	// flush.
	if (size < cMAX_WIDTH)
	    throw new IllegalArgumentException ("Buffer size must be > " + cMAX_WIDTH);

	mSink = sink;
	mBuffer = new byte[size];
	mBufPos = 0;
	mBufLen = size;
    }
    

    /**
     * Flush buffer contents to underlying sink.
     * 
     **/ 
    private void flushBuffer () 
	throws IOException
    {
	// Writes only the filled part of the buffer.
	mSink.write (mBuffer, 0, mBufPos);
	mBufPos = 0;
    }
    

    /** 
     * Write a single character (byte) to the buffer,
     * first flushing buffer if necessary.
     * @param val value to be written to output stream.
     * @exception IOException on error
     **/ 
    public void write (int val)
	throws IOException
    {
	// A pending start tag must reach the buffer before any content, or the content would come out
	// ahead of its tag.
	if (mStartTag != null)
	    flushStartTag ();

	if (mBufPos >= mBufLen) {
	    flushBuffer ();
	}

	// Only the low 8 bits of val are kept.
	mBuffer [mBufPos++] = (byte) val;
    }

    /**
     * Write bytes from an array to the buffer.
     * If array contents are larger than buffer size, 
     * write array contents directly.
     * @param ary byte array being written.
     * @param start position to start in array.
     * @param len number of bytes to be written.
     * @exception IOException on errors.
     **/ 
    public void write (byte[] ary, int start, int len)
	throws IOException
    {
	// Returns before the start-tag check, so an empty write leaves a pending start tag pending.
	if (len == 0) {
	    return;
	}
	
	if (mStartTag != null)
	    flushStartTag ();

	// Example: buffer 512 with 500 used and len 100: the 500 bytes are flushed and the 100 are
	// copied in at position 0.
	if (mBufPos + len > mBufLen) {
	    // Flush buffer to underlying sink
	    flushBuffer ();
	    
	    // After the flush the buffer is empty, so anything at least as large as it goes straight
	    // to the sink.
	    if (len >= mBufLen) {
		// If remaining bytes won't fit into buffer, write them directly to sink
		mSink.write (ary, start, len);
		return;
	    }
	}
	
	System.arraycopy (ary, start, mBuffer, mBufPos, len);
	mBufPos += len;
    }

    /**
     * Flush buffer to underlying sink stream.
     * @exception IOException on errors
     **/ 
    public void flush ()
	throws IOException
    {
	// A pending start tag is not written here; it stays held until the next write or tag call.
	if (mBufPos > 0) {
	    flushBuffer();
	}
	
	mSink.flush ();
    }

    /**
     * Write a string to buffer, converting into UTF-8 encoding if necessary.
     * @param str string to be written to output stream.
     * @exception IOException on error
     **/ 
    public void write (String str)
	throws IOException
    {
	int slen = str.length();
	int ch;
	
	// Empty strings return before the start-tag check, so a pending start tag stays pending.
	if (slen == 0) {
	    return;
	}

	if (mStartTag != null)
	    flushStartTag ();

	for (int i = 0; i < slen; i++) {
	    // Reserving cMAX_WIDTH bytes before each character lets the branches below store without
	    // bounds checks.
	    if (mBufPos + cMAX_WIDTH > mBufLen) {
		flushBuffer ();
	    }
	    
            // Treat next character as a 16-bit character

            ch = (int) str.charAt (i);

            // Encode based on range of this (16-bit) character

            if (ch <= 0x7f)   // is this just ASCII?
            {
                mBuffer [mBufPos++] = (byte) ch;
            }
            else if (ch <= 0x7ff)     // just two bytes?
            {
                // Example: 0xe9 is stored as 0xc3 0xa9.
                mBuffer [mBufPos++] = (byte)(0xc0 | (ch >> 6));

                mBuffer [mBufPos++] = (byte)(0x80 | (ch &  0x3f));
            }

            // check for invalid surrogate characters: 0xd800 to 0xdfff
            //                                     or: 0xfffe or 0xffff
            else if( ch >= 0xd800 && ( ch <= 0xdfff || ch >= 0xfffe ) )
            {
                // A high surrogate followed by a low surrogate is combined into one code point;
                // other single chars from 0xd800 to 0xdfff, and 0xfffe and 0xffff, are rejected
                // with UTFDataFormatException.
                if (ch <= 0xdbff && i + 1 < slen && Character.isLowSurrogate (str.charAt (i + 1))) {
                    ch = Character.toCodePoint ((char) ch, str.charAt (++i));
                }
                if (ch <= 0xffff) {
                    throw new UTFDataFormatException("bad UCS-4 character");
                }
                if (ch <= 0x1fffff)
                {
                    mBuffer [mBufPos++] = (byte)(0xf0 | (ch >> 18));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 12) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
                }
                else if (ch <= 0x3ffffff)
                {
                    mBuffer [mBufPos++] = (byte)(0xf8 | (ch >> 24));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 18) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 12) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
                }
                else if (ch <= 0x7fffffff)     // big enough?
                {
                    mBuffer [mBufPos++] = (byte)(0xfc | (ch >> 30));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 24) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 18) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 12) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));

                    mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
                }
                else
                {
                    throw new UTFDataFormatException("bad UCS-4 character");
                }
            }
            else
            {
                // Example: 0x20ac is stored as 0xe2 0x82 0xac.
                mBuffer [mBufPos++] = (byte)(0xe0 | (ch >> 12));

                mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));

                mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
            }

	}
    }


    /**
     * Write a 31-bit unicode char to buffer, converting into UTF-8 encoding if necessary
     * @param ch 31-bit character to be encoded.
     * @exception IOException on error
     */
    public void writeChar (int ch)
	throws IOException
    {
	if (mStartTag != null)
	    flushStartTag ();

	if (mBufPos + cMAX_WIDTH > mBufLen) {
	    flushBuffer ();
	}

	// Encode based on range of this character
	
	if (ch < 0)
	{
	    throw new UTFDataFormatException("bad UCS-4 character");
	}
	else if (ch <= 0x7f)   // is this just ASCII?
	{
	    mBuffer [mBufPos++] = (byte) ch;
	}
	else if (ch <= 0x7ff)     // just two bytes?
	{
	    mBuffer [mBufPos++] = (byte)(0xc0 | (ch >> 6));
	    
	    mBuffer [mBufPos++] = (byte)(0x80 | (ch &  0x3f));
	}
	
	// check for invalid surrogate characters: 0xd800 to 0xdfff
	//                                     or: 0xfffe or 0xffff
	else if( ch >= 0xd800 && ( ch <= 0xdfff || ch >= 0xfffe ) )
	{
	    if (ch <= 0xffff) {
		throw new UTFDataFormatException("bad UCS-4 character");
	    }
	    // Values above 0xffff take 4, 5 or 6 bytes. Example: 0x1f600 is stored as 0xf0 0x9f 0x98
	    // 0x80.
	    if (ch <= 0x1fffff)
	    {
		mBuffer [mBufPos++] = (byte)(0xf0 | (ch >> 18));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 12) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
	    }
	    else if (ch <= 0x3ffffff)
	    {
		mBuffer [mBufPos++] = (byte)(0xf8 | (ch >> 24));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 18) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 12) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
	    }
	    else if (ch <= 0x7fffffff)     // big enough?
	    {
		mBuffer [mBufPos++] = (byte)(0xfc | (ch >> 30));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 24) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 18) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 12) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));
		
		mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
	    }
	    else
	    {
		throw new UTFDataFormatException("bad UCS-4 character");
	    }
	}
	else     // three bytes
	{
	    mBuffer [mBufPos++] = (byte)(0xe0 | (ch >> 12));
	    
	    mBuffer [mBufPos++] = (byte)(0x80 | ((ch >> 6) & 0x3f));
	    
	    mBuffer [mBufPos++] = (byte)(0x80 | (ch & 0x3f));
	}
    }

    /**
     * Write a start tag with delayed write to buffer.
     * @param tag string to be written to output stream.
     * @exception IOException on error
     **/ 
    public void startTag (String tag)
	throws IOException	
    {
	// Holding the tag lets endTag turn an element with no content into a single empty-element tag.
	if (tag == null)
	    return;

	// An earlier tag still pending is written first, so nested start tags come out in order.
	if (mStartTag != null)
	    flushStartTag ();

	mStartTag = tag;
    }

    /**
     * Flush the start tag placed in buffer using "delayed write".
     * @exception IOException on error
     **/ 
    public void flushStartTag ()
	throws IOException
    {
        String tag = mStartTag;
	// Cleared before writing, because write() checks mStartTag itself and would otherwise call
	// back here without end.
	mStartTag = null;

	write ('<');
	write (tag);
	write ('>');
    }

    /**
     * Write an end tag, using open tag if it is pending.
     * If open tag is pending, it cancels open tag and
     * writes open/close tag into buffer.
     * @param tag name of the tag.
     * @exception IOException on error
     **/
    public void endTag (String tag)
	throws IOException
    {
	if (tag == null)
	    return;

	// Example: startTag("a") then endTag("a") with nothing between gives "<a/>". The name written
	// is the end tag's, not the pending one.
	if (mStartTag != null) {
            mStartTag = null;
	    emptyElement (tag);
	}
	else {
	    write ('<');
	    write ('/');
	    write (tag);
	    write ('>');
	}
    }


    /**
     * Write an empty element tag to buffer.
     * @param tag name of the tag.
     * @exception IOException on error
     **/ 
    public void emptyElement (String tag)
	throws IOException
    {
	if(tag == null)
	    return;
	    
	write ('<');
	write (tag);
	write ('/');
	write ('>');
    }
}
