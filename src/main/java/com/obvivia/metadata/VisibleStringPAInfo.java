package com.obvivia.metadata;

/**
 * Permitted alphabet of the VisibleString type: the 95 printing characters of ISO 646 and space, 32 to 126.
 */
public class VisibleStringPAInfo extends PAInfo {

    /**
     * The shared instance; the constructor is private.
     */
    public static final PAInfo paInfo = new VisibleStringPAInfo();

    private VisibleStringPAInfo() {
        super(new int[] { ' ', '~' });
    }
}
