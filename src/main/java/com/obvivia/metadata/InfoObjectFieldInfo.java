/*
 * Describes one field's metadata by extending the base field info with a stored default value and
 * a uniqueness check over the inherited flag bits.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

public class InfoObjectFieldInfo extends FieldInfo {

    protected AbstractData mDefaultValue;

    public InfoObjectFieldInfo(TypeInfoRef typeInfo, String fieldName,
            int tag, int flags, AbstractData defaultValue) {
        // Tag and flags are handed to the base class; isUnique later reads the flags back from the
        // inherited mFlags.
        super(typeInfo, fieldName, tag, flags);
        mDefaultValue = defaultValue;
    }

    /**
     * Tests bit cFIELD_UNIQUE of the flags given at construction.
     */
    public boolean isUnique() {
        return (mFlags & cFIELD_UNIQUE) != 0;
    }

}
