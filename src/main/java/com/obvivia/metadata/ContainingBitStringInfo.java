/*
 * Bit-string metadata that also records the type of the value held in the bits and the rules used
 * to encode it. The contained type is stored as a reference and resolved only when it is asked
 * for.
 */
package com.obvivia.metadata;

public class ContainingBitStringInfo extends BitStringInfo {

    protected TypeInfoRef mContainedType;
    protected EncodedBy mEncodedBy;

    public ContainingBitStringInfo(Tags tags,
                                   QName name,
                                   QName qname,
                                   int flags,
                                   Constraints constraints,
                                   Bounds bounds,
                                   MemberList namedBits,
                                   TypeInfoRef containedType,
                                   EncodedBy encodedBy) {
        super(tags, name, qname, flags, constraints, bounds, namedBits);
        mContainedType = containedType;
        mEncodedBy = encodedBy;
    }

    public TypeInfo getContainedType() throws MetadataException {
        // A missing reference gives null rather than an exception, so callers must handle a bit
        // string that names no contained type.
        return (mContainedType == null) ? null : mContainedType.getTypeInfo();
    }

    public EncodedBy getEncodedBy() {
        return mEncodedBy;
    }
}
