/*
 * Octet-string metadata with an optional contained type and the rules that encode it. It mirrors
 * the bit-string variant but extends VectorInfo directly, without a list of named bits.
 */
package com.obvivia.metadata;

public class ContainingOctetStringInfo extends VectorInfo {

    protected TypeInfoRef mContainedType;
    protected EncodedBy mEncodedBy;

    public ContainingOctetStringInfo(Tags tags,
                                     QName name,
                                     QName qname,
                                     int flags,
                                     Constraints constraints,
                                     Bounds bounds,
                                     TypeInfoRef containedType,
                                     EncodedBy encodedBy) {
        super(tags, name, qname, flags, constraints, bounds);
        mContainedType = containedType;
        mEncodedBy = encodedBy;
    }

    public TypeInfo getContainedType() throws MetadataException {
        // Returns null when no contained type was given. Otherwise it resolves the reference,
        // which may throw MetadataException.
        return (mContainedType == null) ? null : mContainedType.getTypeInfo();
    }

    public EncodedBy getEncodedBy() {
        return mEncodedBy;
    }
}
