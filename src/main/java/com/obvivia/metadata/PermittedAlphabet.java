package com.obvivia.metadata;

/**
 * The set of characters a permitted alphabet constraint allows, held as ranges of character
 * codes (ISO 10646 code points).
 */
public class PermittedAlphabet {

    /**
     * Pairs of lowest and highest code, both inclusive, in ascending order and not overlapping.
     */
    protected int[] mRanges;

    /**
     * Creates a new instance.
     *
     * @param ranges pairs of lowest and highest character code, both inclusive, sorted in
     *               ascending order without overlaps: { '0', '9', 'A', 'Z' } permits the digits
     *               and the capital letters, { 'x', 'x' } the single character x.
     */
    public PermittedAlphabet(int[] ranges) {
        mRanges = ranges;
    }

    /**
     * Tells whether a character belongs to the alphabet.
     *
     * @param c the character code.
     * @return true if c lies in one of the ranges.
     */
    public boolean isCharacterValid(int c) {
        // Binary search over the pairs: lo and hi count pairs, not array slots.
        int lo = 0;
        int hi = mRanges.length / 2 - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (c < mRanges[2 * mid]) {
                hi = mid - 1;
            } else if (c > mRanges[2 * mid + 1]) {
                lo = mid + 1;
            } else {
                return true;
            }
        }
        return false;
    }
}
