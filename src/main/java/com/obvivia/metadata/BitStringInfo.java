package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a BIT STRING type: the bounds of its size
 * and its named bits.
 */
public class BitStringInfo extends VectorInfo {

    protected MemberList mNamedBits;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags        set of tags used to encode this element.
     * @param name        java class name of this type.
     * @param qname       alias of this type.
     * @param flags       flags describing this element.
     * @param constraints set of constraint expressions applied to this type. May be <code>null</code>.
     * @param bounds      the bounds of the size, or <code>null</code> if the size is not constrained.
     * @param namedBits   the named bits, each with its bit number as value, or <code>null</code>
     *                    if there are none.
     */
    public BitStringInfo(Tags tags,
                         QName name,
                         QName qname,
                         int flags,
                         Constraints constraints,
                         Bounds bounds,
                         MemberList namedBits) {
        super(tags, name, qname, flags, constraints, bounds);
        mNamedBits = namedBits;
    }

    public boolean hasNamedBits() {
        return (mNamedBits != null);
    }

    /**
     * Returns the named bits.
     *
     * @return the named bits, or <code>null</code> if there are none.
     */
    public MemberList getNamedBits() {
        return mNamedBits;
    }
}
