/*
 * Defers building the tag decoders until first use, then borrows the array from the referenced
 * type, which must be a SequenceInfo.
 */
package com.obvivia.metadata;

public class TagDecodersRef extends TagDecoders {

    protected TypeInfoRef mTypeInfoRef;

    public TagDecodersRef(QName className) {
        super(null);
        mTypeInfoRef = new TypeInfoRef(className);
    }

    public int count() throws MetadataException {
        checkDecoders();
        return super.count();

    }

    public TagDecoder getTagDecoder(int choice) throws MetadataException {
        checkDecoders();
        return mTagDecoders[choice];
    }

    protected TagDecoder[] getTagDecoderArray() throws MetadataException {
        checkDecoders();
        return mTagDecoders;
    }

    /**
     * Resolves only once. A failure throws and leaves the array null, so the next call tries
     * again.
     */
    private void checkDecoders() throws MetadataException {
        if (mTagDecoders == null) {
            mTagDecoders = ((SequenceInfo) mTypeInfoRef.getTypeInfo())
                    .getTagDecoders().getTagDecoderArray();
        }
    }

}
