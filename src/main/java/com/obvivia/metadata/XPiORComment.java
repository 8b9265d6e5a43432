package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy holding the texts of the PI-OR-COMMENT encoding
 * instruction (X.693): the processing instructions or comments, each written as it stands, that
 * the encoder puts before the start tag, before the value, after the value or after the end tag of
 * an element.
 */
public class XPiORComment {

    protected String mBeforeTag;
    protected String mBeforeValue;
    protected String mAfterValue;
    protected String mAfterTag;

    /**
     * Creates a new instance. Each text is a complete processing instruction or comment, for
     * example <code>"&lt;!-- note --&gt;"</code>; <code>null</code> where nothing goes.
     *
     * @param beforeTag   the text written before the start tag.
     * @param beforeValue the text written after the start tag, before the value.
     * @param afterValue  the text written after the value, before the end tag.
     * @param afterTag    the text written after the end tag.
     */
    public XPiORComment(String beforeTag, String beforeValue, String afterValue, String afterTag) {
        mBeforeTag = beforeTag;
        mBeforeValue = beforeValue;
        mAfterValue = afterValue;
        mAfterTag = afterTag;
    }

    /**
     * Returns the text written before the start tag.
     *
     * @return the text, or <code>null</code>.
     */
    public String getPIOrCommentBT() {
        return mBeforeTag;
    }

    /**
     * Returns the text written before the value.
     *
     * @return the text, or <code>null</code>.
     */
    public String getPIOrCommentBV() {
        return mBeforeValue;
    }

    /**
     * Returns the text written after the value.
     *
     * @return the text, or <code>null</code>.
     */
    public String getPIOrCommentAV() {
        return mAfterValue;
    }

    /**
     * Returns the text written after the end tag.
     *
     * @return the text, or <code>null</code>.
     */
    public String getPIOrCommentAT() {
        return mAfterTag;
    }
}
