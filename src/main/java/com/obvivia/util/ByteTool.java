package com.obvivia.util;

import java.util.Arrays;

/**
 * Helpers for arrays of octets: copying and comparing them.
 */
abstract public class ByteTool
{
    /**
     * Returns a new array holding the same octets as <code>bytes</code>, so that
     * a change to one array does not show in the other.
     *
     * @param bytes  the array to copy; null gives null
     *
     * @return the copy
     */
    public static byte[] copy(byte[] bytes)
    {
        return (bytes == null) ? null : bytes.clone();
    }

    /**
     * Compares two arrays of octets.
     *
     * @param first   the first array
     * @param second  the second array
     *
     * @return true if both hold the same octets in the same order (or both are
     *         null), false otherwise
     */
    public static boolean compare(byte[] first, byte[] second)
    {
        return Arrays.equals(first, second);
    }
}
