package com.obvivia.coders.ber;

import com.obvivia.coders.BitField;

/**
 * Container for bit field (named bit) information cached by the
 * encoder/decoder. The information stored in the cache typically
 * includes the first bit in the field and the size of the field.
 * It also stores a list (if necessary) of segments
 * in the case that the field is fragmented.
 */
public class BerBitField extends BitField {
   BerBitField (final int offset) {
      // The offset is where the field starts. The one-argument form leaves the size to BitField.
      super (offset);
   }
   BerBitField (final int offset, final int size) {
      super (offset, size);
   }
   /**
    * Call this once all segments are known. A single segment collapses to a plain offset and size,
    * while several segments keep the list and set mSize to their total.
    */
   void close () {
      if (mSegments != null) {
	 int loop, max = mSegments.size();
	 if (max == 1) {
	    BitField.Segment segment = (BitField.Segment) mSegments.get(0);
	    mOffset = segment.getOffset();
	    mSize = segment.getSize();
	    mSegments = null;
	 } else {
	    mSize = 0;
	    for (loop=0; loop<max; loop++) {
	       Segment segment = (Segment) mSegments.get(loop);
	       mSize += segment.getSize();
	    }
	 }
      }
   }
   /**
    * For an unfragmented field, the field's start is added: offset 3 in a field at 10 gives 13.
    * For a fragmented field, the first fragment whose running size total exceeds offset is used.
    * An offset beyond every fragment is returned unchanged.
    */
   static int mapOffset (final int offset, final BitField bitField) {
      if (!bitField.isFragmented()) {
	 return offset + bitField.getOffset();
      } else {
	 int loop, max = bitField.getNumberOfFragments();
	 int result = offset, size, sizeSum = 0;
	 for (loop=0; loop<max; loop++) {
	    size = bitField.getSize (loop);
	    sizeSum += size;
	    if (offset < sizeSum) {
	       result = bitField.getOffset (loop) + offset - (sizeSum - size);
	       break;
	    }
	 }
	 return result;
      }
   }
}
