/*
 * Adds to HugeBounds a table of single allowed values and allowed ranges. Membership can then
 * require a hit in the table, and findClosestNumber can move a value up to the next allowed one.
 * mRanges[0] holds the value count n, indices 1..n hold sorted values, and the remaining entries
 * are sorted low/high range pairs.
 */
package com.obvivia.metadata;

import java.math.BigInteger;

public class HugeRangeList extends HugeBounds {
	protected BigInteger[] mRanges;

	public static BigInteger MIN_VALUE = new BigInteger("-18446744073709551615");
	public static BigInteger MAX_VALUE = new BigInteger("18446744073709551615");

	public HugeRangeList(BigInteger lower, BigInteger upper,
			BigInteger[] rangeArray) {
		super(lower, upper);
		mRanges = rangeArray;
	}

	/**
	 * With checkMembers set, a value inside the bounds must also hit a listed value or range.
	 */
	public boolean contains(BigInteger i, boolean checkMembers) {
		boolean contains = super.contains(i, checkMembers);
		if (contains && checkMembers && mRanges != null) {
			return findClosestMember(i, false) == -1;
		}
		return contains;
	}

	public BigInteger findClosestNumber(BigInteger i) {
		if (super.contains(i, false) && mRanges != null) {
			int closest = findClosestMember(i, true);
			if (closest == -1) {
				return i; // found exact match
			} else if (closest == 0) {
				// Index 0 means no larger candidate was found, so the upper bound is used, or else
				// the entry at index n, the last listed value.
				return hasUpperBound() ? getUpperBound() : mRanges[mRanges[0].intValue()];
			} else {
				return mRanges[closest];
			}
		}
		return super.findClosestNumber(i);
	}

	/**
	 * Returns -1 on a hit, otherwise the index of the nearest value or range low end above i, or 0
	 * if there is none. For [2, 3, 7, 10, 20, 30, 40], n=2 gives the values 3 and 7 and
	 * (7-2-1)/2=2 ranges, 10..20 and 30..40. The value i=25 hits nothing and returns 5, which
	 * points at 30.
	 */
	private int findClosestMember(BigInteger i, boolean findClosest) {
		int length = mRanges.length;
		// number of members in table
		int numVals = mRanges[0].intValue();
		// number of ranges in table
		int numRanges = (length - numVals - 1) / 2;

		int closest = 0;
		if (numVals > 0) {
			int lower = 1;
			int upper = numVals;

			if ((i.compareTo(mRanges[lower]) == 0)
					|| ((i.compareTo(mRanges[upper]) == 0))) {
				return -1; // found exact match
			} else if ((i.compareTo(mRanges[lower]) == 1)
					&& i.compareTo(mRanges[upper]) == -1) {
				// search values
				while (upper - lower > 1) {
					int middle = (lower + upper) / 2;
					if (mRanges[middle].compareTo(i) == 0) {
						return -1; // found exact match
					} else if (i.compareTo(mRanges[middle]) == -1) {
						upper = middle;
					} else { // value[middle] < i
						lower = middle;
					}
				}
				if (findClosest) {
					closest = upper;
				}
			} else { // out of bounds
				if (findClosest && i.compareTo(mRanges[lower]) == -1) {
					closest = lower;
				}
			}
		}

		if (numRanges > 0) {
			int lower = numVals + 1;
			int upper = lower + (numRanges - 1) * 2;
			// With no lower bound the first range is open below, and with no upper bound the last
			// range is open above.
			if ((!hasLowerBound() || i.compareTo(mRanges[lower]) >= 0)
					&& i.compareTo(mRanges[lower + 1]) <= 0) {
				return -1; // found exact match
			} else if (i.compareTo(mRanges[upper]) >= 0
					&& (!hasUpperBound() || i.compareTo(mRanges[upper + 1]) <= 0)) {
				return -1; // found exact match
			} else if (lower < upper
					&& i.compareTo(mRanges[lower + 1]) == 1
					&& i.compareTo(mRanges[upper]) == -1) {
				// search range lower bounds
				while (upper - lower > 3) {
					// Steps by whole pairs so that middle stays on a range's low end. The loop
					// stops at a gap of one pair because the step would then be zero.
					int middle = lower + ((upper - lower) >> 2) * 2;
					if (i.compareTo(mRanges[middle]) >= 0
							&& i.compareTo(mRanges[middle + 1]) <= 0) {
						return -1; // found exact match
					} else if (i.compareTo(mRanges[middle]) == -1) {
						upper = middle;
					} else { // i > value[ middle ]
						lower = middle;
					}
				}
				if (findClosest
						&& (closest == 0 || mRanges[closest].compareTo(mRanges[upper]) == 1)) {
					closest = upper;
				}
			} else { // out of bounds
				if (findClosest && i.compareTo(mRanges[lower]) == -1
						&& (closest == 0 || mRanges[closest].compareTo(mRanges[lower]) == 1)) {
					closest = lower;
				}
			}
		}

		return closest;
	}
}
