package com.obvivia.metadata;

/**
 * One XTagDecoder per choice index. count treats a null array as empty.
 */
public class XTagDecoders {
    XTagDecoder[] mTagDecoders = null;

    public XTagDecoders(XTagDecoder[] tagDecoders) {
        mTagDecoders = tagDecoders;
    }

    public int count() throws MetadataException {
        return (mTagDecoders == null) ? 0 : mTagDecoders.length;
    }

    /**
     * choice is a plain array index, so an out-of-range value throws.
     */
    public XTagDecoder getTagDecoder(int choice) throws MetadataException {
        return mTagDecoders[choice];
    }

    /**
     * Same as {@link #getTagDecoder(int)}; the project that callers pass (an ASN1Project) is not
     * needed here.
     */
    public XTagDecoder getTagDecoder(int choice, Object project) throws MetadataException {
        return getTagDecoder(choice);
    }

    protected XTagDecoder[] getTagDecoderArray() throws MetadataException {
        return mTagDecoders;
    }

}
