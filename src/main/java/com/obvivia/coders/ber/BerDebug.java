package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractString;
import com.obvivia.coders.Debug;

/**
 * Traces the contents of string values as BerTraceContents events, cut at the coder's trace
 * limit. Public for the CER primitives, which write their contents through CerContentWriter.
 */
public final class BerDebug
{
    private BerDebug() {
    }

    /**
     * Traces the bits of a BIT STRING value.
     *
     * @param buffer     The octets of the value.
     * @param offset     The index of the first bit to trace.
     * @param bitCount   The number of bits.
     * @param byteCount  The number of octets encoded.
     * @param coder      The BerCoder being used.
     */
    static void debugBits(byte[] buffer, int offset, int bitCount, int byteCount,
                          BerCoder coder) {
        if (bitCount == 0) {
            coder.trace(new BerTraceContents("empty"));
        } else {
            coder.trace(new BerTraceContents(Debug.debugBits(buffer, offset, bitCount,
                byteCount * 8, coder.getTraceLimit(), false)));
        }
    }

    /**
     * Traces the characters of a value held as code points.
     *
     * @param chars   The code points.
     * @param offset  The index of the first character to trace.
     * @param count   The number of characters.
     * @param coder   The BerCoder being used.
     */
    public static void debugWideChars(int[] chars, int offset, int count, BerCoder coder) {
        coder.trace(new BerTraceContents(Debug.debugWideChars(chars, offset, count,
            coder.getTraceLimit())));
    }

    /**
     * Traces the characters of a value held as a String of 16-bit characters.
     *
     * @param chars   The characters.
     * @param offset  The index of the first character to trace.
     * @param count   The number of characters.
     * @param coder   The BerCoder being used.
     */
    public static void debugWideChars(String chars, int offset, int count, BerCoder coder) {
        coder.trace(new BerTraceContents(Debug.debugWideChars(chars, offset, count,
            coder.getTraceLimit())));
    }

    /**
     * Traces the characters of a string value.
     *
     * @param s       The string.
     * @param coder   The BerCoder being used.
     */
    public static void debugString(String s, BerCoder coder) {
        coder.trace(new BerTraceContents(Debug.debugChars(s, 0, s.length(),
            coder.getTraceLimit())));
    }

    /**
     * Traces the characters of a string value (those its UTF-8 octets encode, for a UTF8String).
     *
     * @param s       The string value.
     * @param coder   The BerCoder being used.
     */
    public static void debugString(AbstractString s, BerCoder coder) {
        coder.trace(new BerTraceContents(Debug.debugString(s, coder.getTraceLimit())));
    }

    /**
     * Traces the octets of an OCTET STRING value.
     *
     * @param octets  The octets of the value.
     * @param count   The number of octets.
     * @param coder   The BerCoder being used.
     */
    public static void debugOctets(byte[] octets, int count, BerCoder coder) {
        coder.trace(new BerTraceContents(Debug.debugOctets(octets, 0, count,
            coder.getTraceLimit())));
    }
}
