package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy holding the tags of a type, outermost first. Each tag is
 * a short: the class in the top two bits (0x8000 context-specific, 0x4000 application, 0xC000
 * private, 0 universal) and the number in the low 14 bits. For example [1] IMPLICIT INTEGER gives
 * { (short) 0x8001 }, [APPLICATION 3] EXPLICIT SEQUENCE gives { 0x4003, 16 } and an untagged
 * CHOICE gives no tag at all.
 */
public class Tags {

    protected short[] mTags;
    protected XTags mXTags;

    /**
     * Creates a new instance with the specified tags and no E-XER encoding instructions.
     *
     * @param tags the tags, outermost first. May be <code>null</code>, which means no tag.
     */
    public Tags(short[] tags) {
        this(tags, null);
    }

    /**
     * Creates a new instance with the specified tags and E-XER encoding instructions.
     *
     * @param tags  the tags, outermost first. May be <code>null</code>, which means no tag.
     * @param xtags the E-XER encoding instructions of the type. May be <code>null</code>.
     */
    public Tags(short[] tags, XTags xtags) {
        mTags = tags;
        mXTags = xtags;
    }

    /**
     * Returns the number of tags.
     *
     * @return the number of tags; 0 for an untagged CHOICE or open type.
     */
    public int count() {
        return (mTags == null) ? 0 : mTags.length;
    }

    /**
     * Returns the tag at the specified position.
     *
     * @param index position of the tag, 0 for the outermost one.
     * @return the tag: class in the top two bits, number in the low 14 bits.
     */
    public short getTag(int index) {
        return mTags[index];
    }

    /**
     * Returns the E-XER encoding instructions of the type.
     *
     * @return the E-XER encoding instructions, or <code>null</code> if the type has none.
     */
    public XTags getXTags() {
        return mXTags;
    }
}
