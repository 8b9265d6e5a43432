package com.obvivia.metadata;

/**
 * One TagDecoder per choice index. count treats a null array as empty.
 */
public class TagDecoders {

    protected TagDecoder[] mTagDecoders;

    public TagDecoders(TagDecoder[] tagDecoders) {
        mTagDecoders = tagDecoders;
    }

    public int count() throws MetadataException {
        return (mTagDecoders == null) ? 0 : mTagDecoders.length;
    }

    /**
     * choice is a plain array index, so an out-of-range value throws.
     */
    public TagDecoder getTagDecoder(int choice) throws MetadataException {
        return mTagDecoders[choice];
    }

    /**
     * Same as {@link #getTagDecoder(int)}; the project that callers pass (an ASN1Project) is not
     * needed here.
     */
    public TagDecoder getTagDecoder(int choice, Object project) throws MetadataException {
        return getTagDecoder(choice);
    }

    protected TagDecoder[] getTagDecoderArray() throws MetadataException {
        return mTagDecoders;
    }

}
