/*
 * Holds an inclusive BigInteger interval in which a null end leaves that side unbounded, and
 * answers membership, clamping and single-value questions against it. Subclasses refine contains
 * and findClosestNumber.
 */
package com.obvivia.metadata;

import java.math.BigInteger;

public class HugeBounds {

    protected BigInteger mLower;
    protected BigInteger mUpper;

    public HugeBounds(BigInteger lower, BigInteger upper) {
        mLower = lower;
        mUpper = upper;
    }

    public boolean hasLowerBound() {
        return (mLower != null);
    }

    public boolean hasUpperBound() {
        return (mUpper != null);
    }

    public BigInteger getLowerBound() {
        return mLower;
    }

    public BigInteger getUpperBound() {
        return mUpper;
    }

    /**
     * Both ends are inclusive. checkMembers is not read here; it only matters to subclasses that
     * keep member lists.
     */
    public boolean contains(BigInteger i, boolean checkMembers) {
        if (hasLowerBound()) {
            if (i.compareTo(getLowerBound()) == -1) {
                return false;
            }
        }
        if (hasUpperBound()) {
            if (i.compareTo(getUpperBound()) == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clamps to the nearest end. With bounds 0 and 10, -3 gives 0, 15 gives 10, and 4 comes back
     * unchanged.
     */
    public BigInteger findClosestNumber(BigInteger i) {
        if (hasLowerBound()) {
            BigInteger lower = getLowerBound();
            if (i.compareTo(lower) == -1) {
                return lower;
            }
        }
        if (hasUpperBound()) {
            BigInteger upper = getUpperBound();
            if (i.compareTo(upper) == 1) {
                return upper;
            }
        }
        return i;
    }

    /**
     * True only when both ends exist and are equal, as in 5..5.
     */
    public boolean isFixedSize() {
        if (hasLowerBound() && hasUpperBound()
            && (getLowerBound().compareTo(getUpperBound()) == 0)) {
            return true;
        }
        return false;
    }

}
