package com.obvivia.coders.ber;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the octets of the segments of a constructed character string, one octet per
 * character, as the primitive form is read in {@link BerCoder#decodeChars}.
 */
class CharAccumulatorStream extends ByteArrayOutputStream
{
    CharAccumulatorStream() {
    }

    /**
     * Returns the collected octets as characters, each octet giving the character of that value.
     */
    public String toString() {
        return toString(StandardCharsets.ISO_8859_1);
    }
}
