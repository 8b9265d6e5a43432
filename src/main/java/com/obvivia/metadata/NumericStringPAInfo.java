package com.obvivia.metadata;

/**
 * Permitted alphabet of the NumericString type: space and the digits, 11 characters.
 */
public class NumericStringPAInfo extends PAInfo {

    /**
     * The shared instance; the constructor is private.
     */
    public static final PAInfo paInfo = new NumericStringPAInfo();

    private NumericStringPAInfo() {
        super(new int[] { ' ', ' ', '0', '9' });
    }
}
