package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy describing a list of fields (elements) that are a part of the definition of a
 * collection-like type (for example {@linkplain SequenceInfo} or {@linkplain SetInfo}).
 */
public class Fields {

    protected FieldInfo[] mFields;

    public Fields(FieldInfo[] fields) {
        mFields = fields;
    }

    /**
     * Returns the number of fields in this list.
     *
     * @return the number of fields in this list.
     * @throws MetadataException if type information cannot be retrieved.
     */
    public int count() throws MetadataException {
        // A null array counts as zero fields.
        return (mFields == null) ? 0 : mFields.length;
    }

    /**
     * Same as {@link #count()}; the project that callers pass (an ASN1Project) is not needed here.
     */
    public int count(Object project) throws MetadataException {
        return count();
    }

    /**
     * Returns the field element at the specified position.
     *
     * @return the field element at the specified position.
     * @throws MetadataException if type information cannot be retrieved or there is no field description at the given index.
     */
    public FieldInfo getFieldInfo(int index) throws MetadataException {
        // There is no null or range check here: a null array or an index outside the array throws
        // a runtime exception.
        return (mFields[index]);
    }

    protected FieldInfo[] getFieldInfoArray() throws MetadataException {
        // Returns the internal array itself, not a copy; FieldsRef shares it.
        return (mFields);
    }
}
