package com.obvivia.metadata;

/**
 * Permitted alphabet of the IA5String type: the 128 characters of ISO 646, 0 to 127.
 */
public class IA5StringPAInfo extends PAInfo {

    /**
     * The shared instance; the constructor is private.
     */
    public static final PAInfo paInfo = new IA5StringPAInfo();

    private IA5StringPAInfo() {
        super(new int[] { 0x00, 0x7F });
    }
}
