package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

/**
 * Component of a static metadata hierarchy for a field of a SEQUENCE or SET type: a
 * {@linkplain FieldInfo} that can be optional, have a default value and belong to an extension
 * addition group.
 * <p>
 * Flags: cFIELD_OPTIONAL (0x1) for an OPTIONAL field and for a field with a DEFAULT value (the
 * value itself tells the two apart), cNAME_PRESENT (0x2), cEXTENSION_FIELD (0x8) for an extension
 * addition outside a group, cEXTENSION_GROUPER (0x80) for each field of an extension addition group
 * <code>[[ ... ]]</code>, with cGROUP_ALTERNATE (0x200) also set on the fields of a group unless the
 * field just before the group carries it. So two adjacent groups differ in that bit, and the first
 * field of a group never matches a field before it that lies outside any group.
 */
public class SequenceFieldInfo extends FieldInfo {

    /**
     * Set on the fields of an extension addition group whose preceding field does not carry it.
     */
    protected static final int cGROUP_ALTERNATE = 0x200;

    protected AbstractData mDefaultValue;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param fieldType    reference to the type of this field.
     * @param fieldName    name of this field.
     * @param fieldId      field id (index of the component in the collection).
     * @param flags        flags that describe this field.
     * @param defaultValue the DEFAULT value of this field, or <code>null</code> if it has none.
     */
    public SequenceFieldInfo(TypeInfoRef fieldType,
                             String fieldName,
                             int fieldId,
                             int flags,
                             AbstractData defaultValue) {
        super(fieldType, fieldName, fieldId, flags);
        mDefaultValue = defaultValue;
    }

    /**
     * Determines whether this field may be absent: OPTIONAL, or with a DEFAULT value.
     *
     * @return <code>true</code> if this field is optional, <code>false</code> otherwise.
     */
    public boolean isOptional() {
        return (mFlags & cFIELD_OPTIONAL) != 0;
    }

    /**
     * Determines whether this field has a default value.
     *
     * @return <code>true</code> if this field has a default value, <code>false</code> otherwise.
     */
    public boolean hasDefault() {
        return (mDefaultValue != null);
    }

    /**
     * Returns the default value of this field.
     *
     * @return the default value, or <code>null</code> if it has none.
     */
    public AbstractData getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Determines whether this field belongs to an extension addition group.
     *
     * @return <code>true</code> if this field belongs to a group, <code>false</code> otherwise.
     */
    public boolean isGrouped() {
        return (mFlags & cEXTENSION_GROUPER) != 0;
    }

    /**
     * Tells two adjacent extension addition groups apart. Fields for which this answers the same
     * in an unbroken run of grouped fields form one group.
     *
     * @return <code>true</code> if cGROUP_ALTERNATE is set, <code>false</code> otherwise (always
     *         for a field outside any group).
     */
    public boolean isGroup() {
        return (mFlags & cGROUP_ALTERNATE) != 0;
    }

    /**
     * Determines whether this field belongs to the same extension addition group as a grouped
     * field just before it.
     *
     * @param flag the value of {@link #isGroup()} of that field.
     * @return <code>true</code> if this field is grouped and {@link #isGroup()} equals flag.
     */
    public boolean isGroup(boolean flag) {
        return isGrouped() && (isGroup() == flag);
    }
}
