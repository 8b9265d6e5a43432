package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a reference to the description of a {@linkplain CollectionInfo} field.
 */
public class FieldInfoRef {

    protected TypeInfoRef mTypeInfoRef;
    protected int mFieldIndex;
    protected FieldInfo mFieldInfo;

    /**
     * Creates a new instance for the specified {@linkplain CollectionInfo} and index of a field
     * described by this descriptor.
     *
     * @param typeName   name of the collection type containing the field.
     * @param fieldIndex index of the field (the index in the field array).
     */
    public FieldInfoRef(QName typeName, int fieldIndex) {
        // Only the name is stored, so the collection type may be defined after this reference is
        // created.
        mTypeInfoRef = new TypeInfoRef(typeName);
        mFieldIndex = fieldIndex;
    }

    /**
     * Returns a representation of the given field.
     *
     * @return the representation of the given field.
     * @throws MetadataException if type information cannot be retrieved.
     */
    public FieldInfo getFieldInfo() throws MetadataException {
        // Caches the field after the first successful lookup; if the lookup throws, nothing is
        // cached and the next call tries again.
        if (mFieldInfo == null) {
            // The named type must be a CollectionInfo, otherwise the cast throws, and the index
            // must lie within its field array.
            mFieldInfo = ((CollectionInfo) mTypeInfoRef.getTypeInfo()).getFields().getFieldInfo(mFieldIndex);
        }

        return (mFieldInfo);
    }
}
