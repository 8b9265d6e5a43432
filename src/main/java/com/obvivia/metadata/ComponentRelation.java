/*
 * Links a component to an info-object field index and to a field description that is looked up on
 * demand, with a flag word whose lowest bit marks an outer element.
 */
package com.obvivia.metadata;

public class ComponentRelation {

    protected FieldInfoRef mFieldInfoRef;
    protected int mInfoFieldIndex;
    protected int mFlags;
    protected static final int cOUTER_ELEMENT = 0x1;

    public ComponentRelation(int infoFieldIndex, FieldInfoRef fieldInfoRef, int flags) {
        mInfoFieldIndex = infoFieldIndex;
        mFieldInfoRef = fieldInfoRef;
        mFlags = flags;
    }

    public boolean isOuterElement() {
        // Only bit 0x1 is tested, so flags 3 gives true and flags 2 gives false.
        return (mFlags & cOUTER_ELEMENT) != 0;
    }

    public int getInfoFieldIndex() {
        return mInfoFieldIndex;
    }

    public FieldInfo getFieldInfo() throws MetadataException {
        // The lookup goes through FieldInfoRef, which resolves the field once and then reuses it,
        // so it can throw MetadataException while metadata cannot be resolved.
        return mFieldInfoRef.getFieldInfo();
    }
}
