package com.obvivia.asn1;

/**
 * The position of a decoded value in its encoding: the offset of its first bit and
 * its size in bits. A size of -1 means the size is not known yet.
 *
 * @see AbstractDataPositions
 */
public class Position {
	/**
	 * Offset of the first bit of the value in the encoding.
	 */
	protected int mOffset;

	/**
	 * Size of the value in bits, -1 while unknown.
	 */
	protected int mSize;

	/**
	 * Set when the value is split over several fragments of the encoding.
	 */
	protected boolean mFragmented;

	/**
	 * Constructs a Position object.
	 * @param offset The offset of the first bit of the value.
	 * @param size The size of the value in bits, or -1 if it is not known yet.
	 * @param fragmented Whether the value is split over several fragments.
	 */
	public Position(int offset, int size, boolean fragmented) {
		mOffset = offset;
		mSize = size;
		mFragmented = fragmented;
	}

	/**
	 * Returns the offset of the first bit of the value.
	 * @return the bit offset.
	 */
	public int getOffset() {
		return (mOffset);
	}

	/**
	 * Returns the size of the value in bits.
	 * @return the size in bits, or -1 if it is not known.
	 */
	public int getSize() {
		return (mSize);
	}

	/**
	 * Determines whether the value is split over several fragments of the encoding.
	 * @return true if the value is fragmented.
	 */
	public boolean isFragmented() {
		return (mFragmented);
	}
}
