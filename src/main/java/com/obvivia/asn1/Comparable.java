package com.obvivia.asn1;

/**
 * Implemented by the ASN.1 types whose values are ordered, such as INTEGER,
 * REAL and the time types, so that value range constraints can be checked.
 */
public interface Comparable
{
    /**
     * Compares this value to another value of the same type.
     *
     * @param other  the value to compare with.
     *
     * @return less than zero, zero or greater than zero if this value is less
     *         than, equal to or greater than the other.
     */
    public int abstractCompareTo(AbstractData other);
}
