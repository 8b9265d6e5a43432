/*
 * Wraps an XerReader and keeps every byte read through it, so the raw input can be returned
 * afterwards by getSavedBytes. When the underlying InputStream is missing or cannot mark, each
 * byte read is also copied into mBuf. Otherwise the stream is marked once in the constructor and
 * only a count is kept; getSavedBytes then rewinds to the mark and reads that many bytes again.
 * reset starts a fresh saving point in either mode.
 */
package com.obvivia.coders.xer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenTypeDecoderStream 
 extends XerReader
{
  //--------------------------------------------------------------------------
  // Protected members
  //--------------------------------------------------------------------------

  protected XerReader mStream;
  protected ByteArrayOutputStream mBuf;

  //--------------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------------

  /**
   * Wraps the given reader, saving the bytes read through it.
   */
  public OpenTypeDecoderStream (
    XerReader istream)
  {
    // No stream of its own is given to the superclass; every read goes through mStream.
    super (null);

    mStream = istream;

    markNotSupported = mStream.mIn == null || !mStream.mIn.markSupported ();
    if (markNotSupported)
    {
      mBuf = new ByteArrayOutputStream ();
    }
    else
    {
      // A read limit of Integer.MAX_VALUE keeps the mark valid however many bytes pass before
      // getSavedBytes rewinds.
      mStream.mIn.mark (Integer.MAX_VALUE);
    }
    mCount = 0;
  }

  boolean markNotSupported;
  
  int mCount;

  /**
   * Reads the next XML byte of data from this input stream.
   */
  public int read () throws IOException
  {
    int b = mStream.read ();
    // End of stream (-1) is passed on without being saved or counted.
    if (b < 0) return b;

    if (markNotSupported) mBuf.write (b);

    mCount++;
    
    return b;
  }

  //--------------------------------------------------------------------------
  // read ()
  //--------------------------------------------------------------------------

  public int read (
    byte              b[],
    int               off,
    int               len) 
    throws IOException
  {
    int cc = mStream.read (b, off, len);
    if (cc < 0) return cc;

    if (markNotSupported) 
      mBuf.write (b, off, cc);
    
    mCount += cc;
    
    return cc;
  }

  //--------------------------------------------------------------------------
  // skip ()
  //--------------------------------------------------------------------------

  public long skip (long n) throws IOException
  {
    if (markNotSupported)
    {
      // In buffered mode the bytes are read rather than skipped, so they still land in mBuf;
      // skipping 10 with 4 left saves and returns 4.
      byte [] b = new byte [(int)n];
      int cc = mStream.read (b);
      if (cc < 0) return 0;
      mBuf.write (b, 0, cc);
      return cc;
    }
    long skipped = mStream.skip (n);
    mCount += skipped;
    return skipped;
  }

  //--------------------------------------------------------------------------
  // getSavedBytes ()
  //--------------------------------------------------------------------------

  /**
   * Return an array containing the input data.
   */
  public byte [] getSavedBytes () 
    throws IOException
  {
    if (markNotSupported)
    {
      return mBuf.toByteArray ();
    }
    else
    {
      byte [] b = new byte [mCount];
      // Rewinding and rereading mCount bytes fills the array and also leaves the stream where it
      // stood before the call.
      mStream.mIn.reset ();
      mStream.read (b);
      return b;
    }
  }

  public void setMark ()
  {
    // do nothing - the mark has already been set
  }
  
  //--------------------------------------------------------------------------
  // reset ()
  //--------------------------------------------------------------------------

  /**
   * Resets buffer count to 0.
   */
  public void reset ()
  {
    if (markNotSupported)
    {
      mBuf.reset ();
    }
    else
    {
      // Moves the mark to the current position and zeroes the count, so bytes saved from now on
      // start here.
      mStream.mIn.mark (Integer.MAX_VALUE);
      mCount = 0;
    }
  }

  public InputStream getStream ()
  {
    return mStream;
  }
}
