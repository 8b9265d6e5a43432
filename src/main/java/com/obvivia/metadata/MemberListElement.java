package com.obvivia.metadata;

/**
 * Entry of a {@linkplain MemberList}: the identifier of an enumeration item, a named number or a
 * named bit, and its value (the bit number for a named bit).
 */
public class MemberListElement {

    protected String mName;
    protected long mValue;

    /**
     * Creates a new instance.
     *
     * @param name  the ASN.1 identifier.
     * @param value the value the identifier stands for.
     */
    public MemberListElement(String name, long value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public long getValue() {
        return mValue;
    }
}
