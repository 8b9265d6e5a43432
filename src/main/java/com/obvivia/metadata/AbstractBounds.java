package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

/**
 * Limits of a value range whose ends are values of the constrained type (INTEGER, REAL, time
 * types, ...), as in <code>0 &lt;.. 10</code>. A null bound means that side has no limit (MIN or
 * MAX); an open bound excludes the value itself.
 */
public class AbstractBounds {

    protected AbstractData mLower;
    protected AbstractData mUpper;
    protected boolean mLowerOpen;
    protected boolean mUpperOpen;

    /**
     * Creates a new instance.
     *
     * @param lower     the lower end, or <code>null</code> for MIN.
     * @param upper     the upper end, or <code>null</code> for MAX.
     * @param lowerOpen true if the lower end itself is excluded (<code>lower &lt;..</code>).
     * @param upperOpen true if the upper end itself is excluded (<code>..&lt; upper</code>).
     */
    public AbstractBounds(AbstractData lower, AbstractData upper, boolean lowerOpen,
            boolean upperOpen) {
        mLower = lower;
        mUpper = upper;
        mLowerOpen = lowerOpen;
        mUpperOpen = upperOpen;
    }

    public boolean hasLowerBound() {
        return (mLower != null);
    }

    public boolean hasUpperBound() {
        return (mUpper != null);
    }

    public AbstractData getLowerBound() {
        return mLower;
    }

    public AbstractData getUpperBound() {
        return mUpper;
    }

    public boolean isLowerOpen() {
        return mLowerOpen;
    }

    public boolean isUpperOpen() {
        return mUpperOpen;
    }
}
