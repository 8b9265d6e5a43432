package com.obvivia.metadata;

/**
 * Permitted alphabet of the UniversalString type: every 32-bit value, 0 to 2^32 - 1.
 */
public class UniversalStringPAInfo extends PAInfo {

    /**
     * The shared instance; the constructor is private.
     */
    public static final PAInfo paInfo = new UniversalStringPAInfo();

    private UniversalStringPAInfo() {
        super(new int[] { 0x00000000, 0xFFFFFFFF });
    }
}
