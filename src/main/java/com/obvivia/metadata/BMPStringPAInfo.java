package com.obvivia.metadata;

/**
 * Permitted alphabet of the BMPString type: the 65536 characters of the Basic Multilingual Plane, 0 to 0xFFFF.
 */
public class BMPStringPAInfo extends PAInfo {

    /**
     * The shared instance; the constructor is private.
     */
    public static final PAInfo paInfo = new BMPStringPAInfo();

    private BMPStringPAInfo() {
        super(new int[] { 0x0000, 0xFFFF });
    }
}
