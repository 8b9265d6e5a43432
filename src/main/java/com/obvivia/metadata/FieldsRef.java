package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a list of fields, possibly referring to a definition of the
 * parent collection.
 */
public class FieldsRef extends Fields {

    protected TypeInfoRef mTypeInfoRef;

    /**
     * Creates a new instance for the specified {@linkplain CollectionInfo}.
     *
     * @param typeName name of the type to which this metadata element refers.
     */
    public FieldsRef(QName typeName) {
        // A null array marks the fields as not yet loaded; checkFields fills it in on first use.
        super(null);
        mTypeInfoRef = new TypeInfoRef(typeName);
    }

    public int count() throws MetadataException {
        checkFields();
        return super.count();
    }

    public FieldInfo getFieldInfo(int index) throws MetadataException {
        checkFields();
        return mFields[index];
    }

    protected FieldInfo[] getFieldInfoArray() throws MetadataException {
        checkFields();
        return mFields;
    }

    /**
     * Adopts the target collection's own array, not a copy. If the target also returns null, the
     * load is repeated on every call.
     */
    private void checkFields() throws MetadataException {
        if (mFields == null) {
            // The named type must be a CollectionInfo, otherwise the cast throws.
            mFields = ((CollectionInfo) mTypeInfoRef.getTypeInfo()).getFields().getFieldInfoArray();
        }
    }
}
