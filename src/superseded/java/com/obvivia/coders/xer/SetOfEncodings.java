/*
 * Collects the elements written to it in an in-memory buffer, then on flush writes them to the
 * target writer in ascending byte order of their encodings. After each element is written,
 * markElement records where the next one starts. flushStartTag and endTag note where an element's
 * compared bytes begin and end. flush sorts a permutation of element indices with sortEncodings,
 * which orders them through cmpEncodings, and copies each element's whole range from the buffer in
 * that order.
 */
package com.obvivia.coders.xer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SetOfEncodings 
  extends XerWriter
{
  protected int [] mStartTagOffset;
  protected int [] mEncodingOffset;
  protected int [] mEncodingLength;
  protected Vector mStorage;
  protected int [] mStorageCount;
  protected int mLastEndTagOffset;
  protected ByteArrayOutputStream mBuf;
  protected byte [] mEncodings;
  protected int mSize;
  protected XerWriter mTarget;
  protected String mDelimiter;
  
  public SetOfEncodings (
    XerWriter stream, 
    int size,
    String delimiter)
  {
    super (new ByteArrayOutputStream ());
    mBuf = (ByteArrayOutputStream)mSink;
    // Slot i+1 holds the end of element i, so element i spans mStartTagOffset[i] up to
    // mStartTagOffset[i+1]; element 0 starts at offset 0.
    mStartTagOffset = new int [size + 1];
    mEncodingOffset = new int [size + 1];
    mEncodingLength = new int [size];
    mLastEndTagOffset = 0;
    mTarget = stream;
    mDelimiter = delimiter;
    mSize = 0;
  }

  public void markElement ()
  {
    // The finished element's length runs from its encoding offset to its last end tag; with a
    // delimiter and no offset recorded yet, the length is left unset.
    if (mEncodingOffset [mSize] != 0 || mDelimiter == null)
      mEncodingLength [mSize] = mLastEndTagOffset - mEncodingOffset [mSize];

    // The buffer's byte count plus mBufPos gives the current write position. markElement may run
    // at most size times, since mEncodingLength has only size entries.
    mStartTagOffset [++mSize] = mBuf.size () + mBufPos;

    // Without a delimiter the compared bytes begin at the start tag; with one, they begin once the
    // start tag has been flushed.
    if (mDelimiter == null)
      mEncodingOffset [mSize] = mStartTagOffset [mSize];

    if (mStorage != null)
    {
      if (mStorageCount == null)
        mStorageCount = new int [mStartTagOffset.length];

      mStorageCount [mSize] = mStorage.size ();
    }
  }

  public void flushStartTag () 
    throws IOException
  {
    super.flushStartTag ();
    
    // Only the first start tag flushed after a mark sets the offset, so the tags of nested content
    // do not move it.
    if (mDelimiter != null && mEncodingOffset [mSize] == 0)
      mEncodingOffset [mSize] = mBuf.size () + mBufPos;
  }
  
  public void endTag (
    String tag)
    throws IOException
  {
    mLastEndTagOffset = mBuf.size () + mBufPos;
    super.endTag (tag);
  }
  
  public void flush () 
    throws IOException
  {
    super.flush ();
  
    mEncodings = mBuf.toByteArray ();
    int [] sortedMembers = new int [mSize];
    // Sorting a permutation of indices leaves the recorded offsets untouched.
    for (int i = 0; i < mSize; i++) sortedMembers [i] = i;
    sortEncodings (sortedMembers);
    for (int i = 0; i < mSize; i++) flush (sortedMembers [i]);
  }
  
  public void flush (
    int index) 
    throws IOException
  {
    final int from = mStartTagOffset [index];
    final int until = mStartTagOffset [index + 1];
    
    if (!hasByteStorage (index))
    {
      mTarget.write (mEncodings, from, until - from);
    }
    else 
    {
      mTarget.write (mEncodings, from, until - from);
    }
  }

  // Shell sort; the gaps step down through a Fibonacci-like sequence
  void sortEncodings (
    int [] a) 
    throws IOException
  {
    int n = a.length;
    
    // h and g step through the pairs 1,2 then 3,5 then 8,13 until g exceeds n. Each pass of the
    // while loop then steps back one pair, so for 10 elements the gaps are 3 then 1. The final gap
    // of 1 leaves the array fully sorted.
    int h = 1;
    int g;
    for (g = 2; g <= n; g += h) h += g;
    
    while ((h -= g -= h) != 0)
    {
      for (int i = h; i < n; i++)
      {
        int t = a [i];
        
        int j = i;
        while (j >= h && cmpEncodings (a [j - h], t) > 0)
        {
          a [j] = a [j - h];
          j = j - h;
        }
        if (i != j)
        {
          a [j] = t;
        }
      }
    }
  }

  class ByteIterator
  {
    private int curOctet;
    private int lastOctet;
    private InputStream reader;
    private int curEntry;
    private int lastEntry;
    private int bound;
    private int bytesToRead;
    
    void begin (
      int index)
    {
      curOctet = mEncodingOffset [index];
      lastOctet = curOctet + mEncodingLength [index];
      bound = lastOctet;
    }

    int next () 
      throws IOException
    {
      // check the current storage
      while (reader != null) 
      {
      }
      
      if (curOctet < bound)
        return 0xFF & mEncodings [curOctet++];

      return -1;
    }

    void terminate ()
      throws IOException
    {
      if (reader != null)
      {
        try
        {
          reader.close ();
        }
        finally
        {
          // Clearing reader in finally keeps it null even when close throws.
          reader = null;
        }
      }
    }
  }
    
  private ByteIterator [] mIterators;
  private int mIterator = 0;

  ByteIterator byteIterator (
    int index)
  {
    if (mIterators == null) mIterators = new ByteIterator [2];

    if (mIterators [mIterator] == null)
      mIterators [mIterator] = new ByteIterator ();

    ByteIterator bit = mIterators [mIterator];

    bit.begin (index);

    // Alternating between two iterators gives cmpEncodings two distinct objects for its two
    // indices.
    mIterator = (mIterator + 1) & 1;

    return bit;
  }
  
  boolean hasByteStorage (
    int index)
  {
    return mStorageCount != null && 
      mStorageCount [index] - mStorageCount [index - 1] > 0;
  }

  int cmpEncodings (
    int index1, 
    int index2)
    throws IOException
  {
    int n1, n2, delta = 0;

    if (hasByteStorage (index1) || hasByteStorage (index2))
    {
      ByteIterator it1 = null, it2 = null;
      try
      {
        it1 = byteIterator (index1);
        it2 = byteIterator (index2);

        for (;;)
        {
          n1 = it1.next ();
          n2 = it2.next ();

          if (n1 == n2)
          { // values are the same, EOF if -1
            if (n1 == -1)
              break;
            continue;
          }
          
          // values differ; EOF (-1) orders before any byte
          delta = n1 < n2 ? -1 : 1; 
          break;
        }
      }
      finally
      {
        if (it1 != null)
        {
          try 
          { 
            it1.terminate (); 
          }
          catch (Exception ex) { }
        }
        
        if (it2 != null)
        {
          try 
          { 
            it2.terminate (); 
          }
          catch (Exception ex) { }
        }
      }

      return delta;
    }

    // Without byte storage, the common prefix is compared byte by byte, and when it matches the
    // shorter encoding sorts first. Lengths 3 and 5 with equal first 3 bytes give -1.
    n1 = mEncodingLength [index1];
    n2 = mEncodingLength [index2];

    if (n1 < n2)
    {
      delta = -1;
    }
    else
    if (n1 > n2)
    {
      delta = 1;
      n1    = n2;
    }

    int offset1 = mEncodingOffset [index1];
    int offset2 = mEncodingOffset [index2];

    for (int i = 0; i < n1; i++)
    {
      int b1 = 0xFF & mEncodings [offset1++];

      int b2 = 0xFF & mEncodings [offset2++];

      if (b1 != b2)
      {
        return b1 < b2 ? -1 : 1;
      }
    }

    return delta;
  }
}
