/*
 * Serves a byte array to a UTF8Reader one unsigned byte at a time, throwing EOFException past the
 * end; reset() rewinds to the first byte.
 */
package com.obvivia.coders.ber;

import com.obvivia.util.UTF8Reader;

import java.io.EOFException;
import java.io.IOException;

class BerUTF8Reader extends UTF8Reader
{
  private byte[] mBuf = null;
  private int mBytes = 0;
  private int mBytesAvailable = 0;
  
  BerUTF8Reader(byte buf[])
  {
    mBuf = buf;
    mBytes = 0;
    mBytesAvailable = mBuf.length;
  }

  public final int read() throws java.io.IOException
  {
    if (mBytes == mBytesAvailable)
      throw new EOFException();
    
    // Masking with 0xFF turns a stored byte of -1 into 255.
    return (mBuf[mBytes++] & 0xFF);
  }

  public final void reset()
  {
    mBytes = 0;
  }
}
