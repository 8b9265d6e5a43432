package com.obvivia.metadata;

/**
 * Entry of a {@linkplain TagDecoder}: a tag that may start the encoding of a field, and the index
 * of that field in the field list.
 */
public class TagDecoderElement {

    protected short mTag;
    protected int mIndex;

    /**
     * Creates a new instance.
     *
     * @param tag   the outermost tag of the field's encoding (class in the top two bits, number in
     *              the low 14 bits, as in {@linkplain Tags}).
     * @param index index of the field in the field list.
     */
    public TagDecoderElement(short tag, int index) {
        mTag = tag;
        mIndex = index;
    }

    public short getTag() {
        return mTag;
    }

    public int getIndex() {
        return mIndex;
    }
}
