/*
 * Wraps an InputStream so that bytes read after savePos can be replayed after restorePos. When the
 * source supports mark and no mark() is active, savePos marks the source itself. Otherwise read
 * records each byte as a char in a growing buffer, and later reads serve that buffer before going
 * to the source. mark and reset save and restore both the source mark and the buffer indices.
 */
package com.obvivia.coders.exer;

import com.obvivia.coders.DecoderException;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;

import java.io.IOException;
import java.io.InputStream;

/** This is an input stream reader class that works with EXer encoders
  */
public
class EXerReader extends InputStream
{
	/** CTOR
	  */
	public
	EXerReader(final InputStream src)
	{
		mIn = src;
		mChars = new char[cMAX_SAVED_CHARS];
		mOutPos = mInPos = 0;
		mMarkSupported = (mIn == null) ? false : mIn.markSupported();
	}

	public
	int read()
	throws IOException
	{
		int i;
		if (!mEmpty) {
			i = mChars[mOutPos++];
			mEmpty = (mOutPos == mInPos);
			// Once the buffer is drained and no replay or mark needs it, both indices go back to
			// zero, so the buffer is reused instead of growing.
			if (mEmpty && !mMark && !mMarked) mInPos = mOutPos = 0;
			return i;
		}
		i = mIn.read();
		// The end of input (-1) is not recorded: a char cannot hold it, and read again it ends the
		// input again.
		if (mMark && i != -1) {
			// The buffer starts at 32 chars and doubles when full, so 32 becomes 64, then 128.
			if (mInPos == mChars.length) {
				final char[] a = new char[mChars.length << 1];
				System.arraycopy(mChars, 0, a, 0, mChars.length);
				mChars = a;
			}
			mChars[mInPos++] = (char) i;
		}
		return i;
	}

	public
	int getChar()
	throws DecoderException, IOException
	{
		// UTF8Reader reads through this stream, so bytes saved for replay come before the source;
		// a result of -1 becomes a DecoderException.
		final int i = UTF8Reader.readChar(this);
		if (i == -1) throw new DecoderException(ExceptionDescriptor._more_input, null);
		return i;
	}

	/** Has no effect.
	  */
	public
	void setMark()
	{
	}

	/** Saves the current position
	  */
	public
	void savePos()
	{
		if (mMarkSupported && !mMarked) {
			mIn.mark(Integer.MAX_VALUE);
			mPosSaved = true;
		}
		else {
			mMark = true;
			mSavedPos = mOutPos;
			mEmpty = (mOutPos == mInPos);
		}
	}

	/** restores saved position
	  */
	public
	void restorePos()
	throws IOException
	{
		if (mPosSaved) {
			mIn.reset();
			mPosSaved = false;
		}
		else {
			mMark = false;
			mOutPos = mSavedPos;
			mEmpty = (mOutPos == mInPos);
		}
	}

	public
	 boolean markSupported()
	{
		return mMarkSupported;
	}

	public
	void mark(final int readAheadLimit)
	{
		mMarkedOutPos = mOutPos;
		mMarkedInPos = mInPos;
		mIn.mark(readAheadLimit);
		mMarked = true;
		mEmpty = (mOutPos == mInPos);
	}

	public
	 void reset()
	throws IOException
	{
		mIn.reset();
		mOutPos = mMarkedOutPos;
		mInPos = mMarkedInPos;
		mMarked = false;
		mEmpty = (mOutPos == mInPos);
	}

	protected InputStream mIn;
	protected char[] mChars;
	protected int mInPos = 0;
	protected int mOutPos = 0;
	protected boolean mMark = false;
	protected boolean mMarkSupported = false;
	protected boolean mMarked = false;
	protected boolean mPosSaved;
	protected boolean mEmpty = true;
	protected int mSavedPos = 0;
	protected int mMarkedInPos = 0;
	protected int mMarkedOutPos = 0;

	protected static final int cMAX_SAVED_CHARS = 32;
}
