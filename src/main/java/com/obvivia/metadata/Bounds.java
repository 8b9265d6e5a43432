package com.obvivia.metadata;

/**
 * Optional inclusive limits of a value range (INTEGER) or of a size (strings, BIT STRING, SEQUENCE
 * OF, ...). A null bound means that side has no limit: INTEGER (0..MAX) is
 * <code>new Bounds(0L, null)</code>, SIZE (1..10) is <code>new Bounds(1L, 10L)</code>.
 */
public class Bounds {

    protected Long mLower;
    protected Long mUpper;

    /**
     * Creates a new instance.
     *
     * @param lower the lowest permitted value, or <code>null</code> for no lower limit.
     * @param upper the highest permitted value, or <code>null</code> for no upper limit.
     */
    public Bounds(Long lower, Long upper) {
        mLower = lower;
        mUpper = upper;
    }

    public boolean hasLowerBound() {
        return (mLower != null);
    }

    public boolean hasUpperBound() {
        return (mUpper != null);
    }

    /**
     * Returns the lower bound. Only meaningful when {@link #hasLowerBound()} is true.
     *
     * @return the lower bound, or 0 when there is none.
     */
    public long getLowerBound() {
        return (mLower == null) ? 0 : mLower.longValue();
    }

    /**
     * Returns the upper bound. Only meaningful when {@link #hasUpperBound()} is true.
     *
     * @return the upper bound, or 0 when there is none.
     */
    public long getUpperBound() {
        return (mUpper == null) ? 0 : mUpper.longValue();
    }

    /**
     * Both bounds are inclusive, so a value equal to a bound is contained. checkMembers is ignored
     * here, as in {@linkplain HugeBounds}.
     */
    public boolean contains(long i, boolean checkMembers) {
        if (hasLowerBound() && i < getLowerBound()) {
            return false;
        }
        if (hasUpperBound() && i > getUpperBound()) {
            return false;
        }
        return true;
    }

    /**
     * Clamps to the nearest bound. With bounds 0..10, -5 gives 0, 15 gives 10 and 7 stays 7.
     */
    public long findClosestNumber(long i) {
        if (hasLowerBound() && i < getLowerBound()) {
            return getLowerBound();
        }
        if (hasUpperBound() && i > getUpperBound()) {
            return getUpperBound();
        }
        return i;
    }

    /**
     * True only when both bounds exist and are equal, as in SIZE (8).
     */
    public boolean isFixedSize() {
        return hasLowerBound() && hasUpperBound() && getLowerBound() == getUpperBound();
    }
}
