package com.obvivia.util;

/**
 * A set of bits indexed from 0, all clear at first, that the decoders use to record which fields
 * of a SET or SEQUENCE value they have seen. It is the JDK's bit set under the name the coders
 * import.
 */
public class BitSet extends java.util.BitSet {

    /**
     * Creates a set able to hold the bits 0 to nbits - 1 without growing.
     *
     * @param nbits the initial number of bits.
     */
    public BitSet(int nbits) {
        super(nbits);
    }
}
