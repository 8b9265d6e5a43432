/*
 * Records the bit range of one decoded element. InputBitStream opens it at the current bit count
 * and closes it later, setting its size. While the field is open, exclude and chopPadding cut
 * length determinants and leading padding out of it, splitting it into segments whose last one
 * stays open-ended. After closing, resolve turns positions that are relative to the content field
 * into offsets inside that reference field's own fragments.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.BitField;

import java.util.Vector;

public class PerBitField extends BitField 
{
	/**
	 * Read by InputBitStream.beginLD: when this is true, length determinants are not cut out.
	 */
	protected boolean mIncludeLengthDeterminants;

	public PerBitField(int startOffset,boolean includeLengthDeterminants)
	{
		super(startOffset);
		mIncludeLengthDeterminants = includeLengthDeterminants;
	}

	/**
	 * Only an open field, with mSize -1, may be cut. Example: a field opened at 10 that calls
	 * exclude(14,22) keeps [10,14) and an open tail from 22. A range that starts at or before the
	 * field start only moves the start. It returns false when nothing changes.
	 */
	public boolean exclude(int startOffset,int endOffset)
	{
		if(mSize != -1) throw new IllegalStateException();
		if(startOffset >= endOffset) return false;
		if(mSegments == null) {
			if(startOffset > mOffset) {
				mSegments = new Vector();
				mSegments.add(new Segment(mOffset,startOffset - mOffset));
				mSegments.add(new Segment(endOffset,-1));
			}
			else if(endOffset > mOffset) mOffset = endOffset;
			else return false;
		}
		else {
			Segment segment = (Segment) mSegments.lastElement();
			int offset = segment.getOffset();
			if(startOffset > offset) {
				segment.rtrim(startOffset);
				mSegments.add(new Segment(endOffset,-1));
			}
			else {
				// The cut may not reach back into the previous, already closed segment.
				int i = getNumberOfFragments();
				if(i > 1) {
					Segment inner = (Segment) mSegments.get(i - 2);
					if((inner.getOffset() + inner.getSize()) > startOffset)
						throw new IllegalArgumentException("start");
				}
				if(endOffset > offset) segment.ltrim(endOffset);
				else return false;
			}
		}
		return true;
	}

	public boolean chopPadding(int startOffset,int endOffset)
	{
		// Only padding that sits exactly at the start of an unsplit field is dropped. A false
		// result stops endAlign from walking further out to the enclosing fields.
		return (startOffset == mOffset) && (mSegments == null) ? exclude(startOffset,endOffset) : false;
	}


	/**
	 * Returns null while the field is still open.
	 */
	public PerBitField resolve(BitField reference)
	{
		if(mSize == -1) return null;
		if(reference.isFragmented()) {

			Segment current = null;
			int i = 0,extent = getNumberOfFragments();
			int start,size,leftSize = 0,leftIndex = -1;
			int rightSize = 0,rightIndex = -1;

			if(extent == 1) {
				start = mOffset;
				size  = mSize;
			}
			else {
				current = (Segment) mSegments.firstElement();
				start   = current.getOffset();
				size    = current.getSize();
			}

			int j = 0,jextent = reference.getNumberOfFragments();

			// j0 and jend bound reference fragment j in relative bits. A negative fragment size
			// means the fragment runs to the end.
			for(int j0 = 0; j < jextent; j++) {
				// end of the current reference fragment
				int jend = reference.getSize(j);
				jend = (jend < 0) ? Integer.MAX_VALUE : j0 + jend;
				while(i < extent) {
					// Fragments 16 bits at 100 and at 200; a segment of 12 bits from 10 starts in
					// fragment 0 (leftSize 10) and ends in fragment 1 (rightSize 5). It is split
					// into (110,6) and (200,6).
					boolean leftMatch = (start >= j0) && (jend > start);
					boolean rightMatch = leftMatch && (size == 0);
					if(leftMatch) {
						leftIndex = j;
						leftSize  = start - j0;
						if(rightMatch) rightIndex = leftIndex;
					}
					else if(start >= jend) break;
					if(rightMatch == false) {
						if((((start + size) > j0)) && (jend >= (start + size))) {
							rightIndex = j;
							rightSize  = (start + size) - j0 - 1;
							rightMatch = true;
						}
						else if((((start + size) - 1) >= jend)) break;
					}
					if(rightMatch) {

						start = reference.getOffset(leftIndex) + leftSize; 

						if(leftIndex == rightIndex) {

							if(current == null) mOffset = start;
							else current.move(start);

						}
						else {

							size = reference.getSize(leftIndex) - leftSize;
							if(current == null) {
								current = new Segment(start,size);
								mSegments = new Vector();
								mSegments.add(current);
							}
							else current.move(start,size);

							// Fragments that lie wholly inside the segment are copied as full
							// segments. extent grows by the number of pieces added.
							for(int k = leftIndex + 1; k < rightIndex; k++) {
								i++;
								mSegments.add(i,new Segment(reference.getOffset(k),reference.getSize(k)));
							}
							i++;
							mSegments.add(i,new Segment(reference.getOffset(rightIndex),rightSize + 1)); 
							extent += (rightIndex - leftIndex);
						}
					}

					if(++i < extent) {
						current = (Segment) mSegments.get(i);
						start   = current.getOffset();
						size    = current.getSize();
					}
				}
				if(i >= extent) break;
				j0 = jend;
			}

			// A segment that reaches past the last reference fragment cannot be mapped.
			if(i < extent) throw new IllegalArgumentException();
			if(mSegments != null) mOffset = ((Segment) mSegments.firstElement()).getOffset();
		}

		else {
			// A contiguous reference just shifts every offset by its start.
			if(mSegments == null) mOffset += reference.getOffset();
			else {
				Segment current;
				int i = 0,extent = getNumberOfFragments();
				for(; i < extent; i++) {
					current = (Segment) mSegments.get(i);
					current.shift(reference.getOffset());
				}
				mOffset += reference.getOffset();
			}
		}

		return this;
	}

}
