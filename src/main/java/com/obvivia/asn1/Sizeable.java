package com.obvivia.asn1;

/**
 * Implemented by the ASN.1 types whose values have a size that a size
 * constraint limits: the strings, the binary strings and the SEQUENCE OF and
 * SET OF types.
 */
public interface Sizeable
{
    /**
     * Returns the size of the value: the number of characters of a string, of
     * bits of a BIT STRING, of octets of an OCTET STRING, or of elements of a
     * SEQUENCE OF or SET OF.
     */
    public int getSize();
}
