package com.obvivia.metadata;

/**
 * Permitted alphabet of a known-multiplier character string type, as PER encodes it (X.691): the
 * number of characters N, the largest character value ub, and the mapping between a character and
 * its index in the alphabet sorted by value. The characters are held as ranges of values, read as
 * unsigned 32-bit numbers, so that the UniversalString alphabet can reach 2^32 - 1.
 */
public class PAInfo {

    /**
     * Pairs of lowest and highest value, both inclusive, in ascending order and not overlapping.
     */
    protected int[] mRanges;

    /**
     * Creates a new instance.
     *
     * @param ranges pairs of lowest and highest character value, both inclusive, sorted in
     *               ascending order without overlaps: { 'A', 'Z', 'a', 'z' } permits the letters,
     *               { 'x', 'x' } the single character x.
     */
    public PAInfo(int[] ranges) {
        mRanges = ranges;
    }

    /**
     * Returns the number of characters in the alphabet (N of X.691).
     *
     * @return the number of characters.
     */
    public long count() {
        long count = 0;
        for (int i = 0; i < mRanges.length; i += 2) {
            count += unsigned(mRanges[i + 1]) - unsigned(mRanges[i]) + 1;
        }
        return count;
    }

    /**
     * Returns the largest character value in the alphabet (ub of X.691).
     *
     * @return the largest character value.
     */
    public long getUpperBound() {
        return unsigned(mRanges[mRanges.length - 1]);
    }

    /**
     * Returns the index of a character in the alphabet sorted by value.
     *
     * @param c the character value.
     * @return the index, from 0 to count() - 1.
     * @throws IndexOutOfBoundsException if the character is not in the alphabet.
     */
    public int charToIndex(int c) {
        long value = unsigned(c);
        long index = 0;
        for (int i = 0; i < mRanges.length; i += 2) {
            long low = unsigned(mRanges[i]);
            long high = unsigned(mRanges[i + 1]);
            if (value < low) {
                break;
            }
            if (value <= high) {
                return (int) (index + value - low);
            }
            index += high - low + 1;
        }
        throw new IndexOutOfBoundsException(Long.toString(value));
    }

    /**
     * Returns the character at an index of the alphabet sorted by value.
     *
     * @param index the index, from 0 to count() - 1.
     * @return the character value.
     * @throws IndexOutOfBoundsException if the index is negative or not below count().
     */
    public int indexToChar(int index) {
        long rest = index;
        if (rest >= 0) {
            for (int i = 0; i < mRanges.length; i += 2) {
                long size = unsigned(mRanges[i + 1]) - unsigned(mRanges[i]) + 1;
                if (rest < size) {
                    return (int) (unsigned(mRanges[i]) + rest);
                }
                rest -= size;
            }
        }
        throw new IndexOutOfBoundsException(Integer.toString(index));
    }

    private static long unsigned(int value) {
        return value & 0xFFFFFFFFL;
    }
}
