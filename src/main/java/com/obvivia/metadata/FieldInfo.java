package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

/**
 * Component of a static metadata hierarchy for a field (element) that is a part of the definition of a collection-like type
 * (for example {@linkplain SequenceInfo} or {@linkplain SetInfo}).
 */
public class FieldInfo {

    protected TypeInfoRef mFieldType;
    protected String mFieldName;
    protected int mFieldId;
    protected int mFlags;

    /* field-specific flags */
    protected static final int
            cFIELD_OPTIONAL = 0x1,
            cNAME_PRESENT = 0x2,
            cFIELD_REMOVED = 0x4,
            cEXTENSION_FIELD = 0x8,
            cREFERENCED = 0x10,
            cFIELD_UNIQUE = 0x40,
            cEXTENSION_GROUPER = 0x80,
            cFIELD_DEFERRED = 0x20,
            cIMPLICIT_TAG = 0x40,
            cEXTENSION_MASK = (cEXTENSION_FIELD | cEXTENSION_GROUPER),
            cREFERENCED_BY_OPENTYPE = 0x100;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param fieldType reference to the type of this field.
     * @param fieldName name of this field.
     * @param fieldId   field id (index in the field table).
     * @param flags     flags that describe this field.
     */
    public FieldInfo(TypeInfoRef fieldType,
                     String fieldName,
                     int fieldId,
                     int flags) {
        mFieldType = fieldType;
        mFieldName = fieldName;
        mFieldId = fieldId;
        mFlags = flags;
    }

    /**
     * Returns static metadata for the field's type.
     *
     * @return static metadata of the field's type.
     * @throws MetadataException if metadata cannot be retrieved.
     */
    public TypeInfo getTypeInfo() throws MetadataException {
        return (mFieldType.getTypeInfo());
    }

    /**
     * Same as {@link #getTypeInfo()}; the project that callers pass (an ASN1Project) is not needed
     * here.
     */
    public TypeInfo getTypeInfo(Object project) throws MetadataException {
        return getTypeInfo();
    }

    /**
     * Returns the name of this field.
     *
     * @return the name of this field.
     */
    public String getFieldName() {
        // Without a name, the ID supplies one: for example, ID 3 yields "field3".
        return (mFieldName != null) ? mFieldName : "field" + mFieldId;
    }

    /**
     * Returns the id of this field (index of the field in the object-based representation of the static metadata).
     *
     * @return the id of this field (index of the field in the object-based representation of the static metadata).
     */
    public int getFieldId() {
        return (mFieldId);
    }

    /**
     * Determines whether this field is defined in the extension part of the corresponding type.
     *
     * @return <code>true</code> if this field is defined in the extension part, <code>false</code> otherwise.
     */
    public boolean isExtension() {
        // True if either the extension-field bit (0x8) or the extension-grouper bit (0x80) is set.
        return (mFlags & cEXTENSION_MASK) != 0;
    }

    /**
     * Determines whether this field is removed.
     *
     * @return <code>true</code> if this field is removed, <code>false</code> otherwise.
     */
    public boolean isRemoved() {
        // Bit 0x4 of the field flags.
        return (mFlags & cFIELD_REMOVED) != 0;
    }

    /**
     * Determines whether this field is optional.
     *
     * @return <code>true</code> if this field is optional, <code>false</code> otherwise.
     */
    public boolean isOptional() {
        // This class always answers false; the flag bits are not consulted.
        return false;
    }

    /**
     * Determines whether this field is deferred, that is, its corresponding type information is constructed lazily, on first use.
     *
     * @return <code>true</code> if this field is deferred, <code>false</code> otherwise.
     */
    public boolean isDeferred() {
        // Bit 0x20 of the field flags.
        return (mFlags & cFIELD_DEFERRED) != 0;
    }

    /**
     * Determines whether this field contains a default value.
     *
     * @return <code>true</code> if this field contains a default value, <code>false</code> otherwise.
     */
    public boolean hasDefault() {
        // This class always answers false; getDefaultValue returns null to match.
        return false;
    }

    /**
     * Determines whether this field is grouped.
     *
     * @return <code>true</code> if this field is grouped, <code>false</code> otherwise.
     */
    public boolean isGrouped() {
        // This class always answers false.
        return false;
    }

    /**
     * Determines whether a field has an implicit tag.
     *
     * @return <code>true</code> if the field has an implicit tag, <code>false</code> otherwise.
     */
    public boolean hasImplicitTag() {
        // Tests bit 0x40 of the field flags.
        return (mFlags & cIMPLICIT_TAG) != 0;
    }

    /**
     * Determines whether this field is a group.
     *
     * @return <code>true</code> if this field if a group, <code>false</code> otherwise.
     */
    public boolean isGroup() {
        // This class always answers false.
        return false;
    }

    /**
     * Determines whether this field is a group.
     *
     * @return <code>true</code> if this field is a group, <code>false</code> otherwise.
     */
    public boolean isGroup(boolean flag) {
        // The flag argument is ignored and the result is always false.
        return false;
    }

    /**
     * Determines wheteher this field is referenced by another type.
     *
     * @return <code>true</code> if this field is referenced by another type, <code>false</code> otherwise.
     */
    public boolean isReferenced() {
        // Bit 0x10 of the field flags.
        return (mFlags & cREFERENCED) != 0;
    }

    /**
     * Determines wheteher this field is referenced by open type.
     *
     * @return <code>true</code> if this field is referenced by open type, <code>false</code> otherwise.
     */
    public boolean isReferencedByOpenType() {
        // Bit 0x100 of the field flags; this is independent of the cREFERENCED bit.
        return (mFlags & cREFERENCED_BY_OPENTYPE) != 0;
    }

    /**
     * Returns the default value of this element (which can be null).
     *
     * @return the default value of this element (which can be null).
     */
    public AbstractData getDefaultValue() {
        // This class always returns null, matching hasDefault returning false.
        return null;
    }


}
