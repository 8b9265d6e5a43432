package com.obvivia.metadata;

/**
 * Permitted alphabet of the PrintableString type (X.680): the Latin letters, the digits, space and
 * ' ( ) + , - . / : = ?, 74 characters.
 */
public class PrintableStringPAInfo extends PAInfo {

    /**
     * The shared instance; the constructor is private.
     */
    public static final PAInfo paInfo = new PrintableStringPAInfo();

    private PrintableStringPAInfo() {
        super(new int[] { ' ', ' ', '\'', ')', '+', ':', '=', '=', '?', '?', 'A', 'Z', 'a', 'z' });
    }
}
