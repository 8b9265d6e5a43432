package com.obvivia.coders;

import com.obvivia.asn1.Position;

import java.util.Vector;

/**
 * Contains information about the compressed (bit aligned) encoding of Aligned PER.
 */
public class BitField extends Position {

  /**
   * A small structure for manipulating bit fragments.
   */
  protected static class Segment {
    
    /**
     * The first overloading of the <code>Segment</code> statement.
     * 
     * @param start Starting bit index.
     */
    public Segment(int start) {
      // A size of -1 marks the segment as still open until close is called.
      this(start, -1);
    }

    /**
     * The second overloading of the <code>Segment</code> statement.
     * 
     * @param start The starting bit offset of the <code>Segment</code>.
     * @param size The size of the <code>Segment</code> in bits.
     */
    public Segment(int start, int size) {
      mStart = start;
      mSize = size;
    }
    
    /**
     * Used to close a <code>Segment</code>.
     * 
     * @param end The last bit in the <code>Segment</code>.
     * @return The new size of the <code>Segment</code>.
     */
    public int close(int end) {
      // Returns the new size. A size of 0 means the segment ended where it began, and
      // BitField.close uses that to drop it.
      mSize = end - mStart;
      return mSize;
    }

    /**
     * Returns the <code>Segment</code>'s bit offset.
     * 
     * @return The <code>Segment</code>'s bit offset.
     */
    public int getOffset() {
      return mStart;
    }

    /**
     * Returns the <code>Segment</code>'s size in bits.
     * 
     * @return The <code>Segment</code>'s size in bits. 
     */
    public int getSize() {
      return mSize;
    }

    /**
     * Trims <code>Segment</code> to a smaller size.
     * 
     * @param end The last bit in the <code>Segment</code>.
     */
    public void rtrim(int end) {
      // end must not come before the start, and the start stays fixed.
      if (end < mStart)
        throw new IllegalArgumentException();
      mSize = end - mStart;
    }
    
    /**
     * Trim and shift the <code>Segment</code>.
     * 
     * @param start The first bit in the <code>Segment</code>.
     */
    public void ltrim(int start) {
      // start must lie in [mStart, mStart + mSize], and the end bit stays fixed. A segment with
      // start 10 and size 8 becomes start 13, size 5 after ltrim(13).
      if (start < mStart)
        throw new IllegalArgumentException();
      int trim = start - mStart;
      if (trim > mSize)
        throw new IllegalArgumentException();
      mSize -= trim;
      mStart = start;
    }
    
    /**
     * Offset the first bit in the <code>Segment</code>.
     * 
     * @param offset An offset that will be added to the current first bit.
     */
    public void shift(int offset) {
      // The segment moves without any change to its size.
      mStart += offset;
    }

    /**
     * Move the start bit in the <code>Segment</code>.
     * 
     * @param start The first bit in the <code>Segment</code>.
     */
    public void move(int start) {
      mStart = start;
    }

    /**
     * Replace the start bit and size for a <code>Segment</code>
     * 
     * @param start The first bit in the <code>Segment</code>.
     * @param size The size of the <code>Segment</code> in bits.
     */
    public void move(int start, int size) {
      mStart = start;
      mSize = size;
    }
    
    /**
     * The <code>Segment</code>'s starting index.
     */
    protected int mStart;
    
    /**
     * The <code>Segment</code>'s size in bits.
     */
    protected int mSize;
    
  }
  
  /**
   * Used to construct a bit field information object.
   * 
   * @param offset The starting bit offset for the ASN.1 object.
   */
  public BitField(int offset) {
    // The size stays -1 until close computes it.
    super(offset, -1, false);
  }

  /**
   * Used to construct a bit field information object.
   * 
   * @param offset The starting bit offset for the ASN.1 type.
   * @param size The current size of the ASN.1 type in bits.
   */
  public BitField(int offset, int size) {
    super(offset, size, false);
  }
  
  /**
   * Adds a new field fragment.
   * 
   * @param offset The starting bit offset for this fragment.
   * @param size The size in bits of the fragment.
   */
  public void addSegment(int offset, int size) {
    // The table is created only when needed. An unsegmented field keeps just mOffset and mSize.
    if (mSegments == null)
      mSegments = new Vector();
    mSegments.add(new Segment(offset, size));
  }

  /**
   * Internal method used to close a bit field when the field
   * is completed. 
   * 
   * @param offset The next bit after the end of a field.
   */
  public void close(int offset) {
    // offset is the bit after the field's end, so the size is offset - mOffset. mOffset 5 closed
    // at 17 gives 12.
    if (mSegments == null)
      mSize = offset - mOffset;
    else {
      int numSegs = mSegments.size();
      // The last segment is closed at offset and removed if it is empty. If exactly one segment is
      // then left, the field collapses back to a plain offset and size with no table, so
      // isFragmented turns false.
      if (((Segment)mSegments.lastElement()).close(offset) == 0) {
        mSegments.remove(--numSegs);
        if (numSegs == 1) {
          Segment s = (Segment)mSegments.get(0);
          mOffset = s.mStart;
          mSize = s.getSize();
          mSegments = null;
          return;
        }
      }
      // Otherwise the size is the sum of the segment sizes, not the span from first to last bit.
      // Segments of 3 and 5 bits give 8.
      mSize = 0;
      for (int i = 0; i < numSegs; i++)
        mSize += ((Segment)mSegments.get(i)).getSize();
    }
  }

  /**
   * Determines if the bit field is fragmented.
   * 
   * @return true if the bit field is fragmented, otherwise false.
   */
  public boolean isFragmented() {
    return getNumberOfFragments() > 1;
  }
  
  /**
   * Used to obtain the number of segments that make up this field. Non-segmented
   * fields will return a value of one.
   * 
   * @return The number of segments in the bit field.
   */
  public int getNumberOfFragments() {
    // An unsegmented field counts as one fragment, so only index 0 is valid for getOffset and
    // getSize.
    return mSegments == null ? 1 : mSegments.size();
  }

  /**
   * Used to obtain the start offset for the desired segment.
   * 
   * @param index The desired segment, (i.e. zero based index).
   * @return The starting bit offset of the requested segment.
   * @exception IndexOutOfBoundsException This exception is thrown if
   *  the index is outside the range of segments that make up this field.
   */
  public int getOffset(int index) {
    int count = getNumberOfFragments();
    if (index >= 0 && index < count) {
      if (mSegments != null)
        return ((Segment)mSegments.get(index)).mStart;
      return mOffset;
    }
    throw new IndexOutOfBoundsException();
  }

  /**
   * Used to obtain the size of the desired segment.
   * 
   * @param index The desired segment, (i.e. zero based index).
   * @return The size in bits of the requested segment.
   * @exception IndexOutOfBoundsException This exception is thrown if
   *  the index is outside the range of segments that make up this field.
   */
  public int getSize(int index) {
    int count = getNumberOfFragments();
    if (index >= 0 && index < count) {
      if (mSegments != null)
        return ((Segment)mSegments.get(index)).getSize();
      return mSize;
    }
    throw new IndexOutOfBoundsException();
  }

  /**
   * Optional table used for segmented fields.
   */
  protected Vector mSegments = null;

}
