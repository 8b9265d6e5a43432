package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing an INTEGER type: the bounds of its value
 * range and its named numbers.
 */
public class IntegerInfo extends TypeInfo {

    protected Bounds mBounds;
    protected MemberList mMemberList;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags        set of tags used to encode this element.
     * @param name        java class name of this type.
     * @param qname       alias of this type.
     * @param flags       flags describing this element; cEXTENSIBLE (0x4) marks an extensible value
     *                    range.
     * @param constraints set of constraint expressions applied to this type. May be <code>null</code>.
     * @param bounds      the bounds of the value range, or <code>null</code> if the value is not
     *                    constrained.
     * @param members     the named numbers, or <code>null</code> if there are none.
     */
    public IntegerInfo(Tags tags,
                       QName name,
                       QName qname,
                       int flags,
                       Constraints constraints,
                       Bounds bounds,
                       MemberList members) {
        super(tags, name, qname, flags, constraints);
        mBounds = bounds;
        mMemberList = members;
    }

    /**
     * Tells whether the value range is constrained. Either bound may still be missing.
     *
     * @return <code>true</code> if a {@linkplain Bounds} object is present.
     */
    public boolean isBounded() {
        return (mBounds != null);
    }

    /**
     * Returns the bounds of the value range.
     *
     * @return the bounds, or <code>null</code> if the value is not constrained.
     */
    public Bounds getBounds() {
        return mBounds;
    }

    public boolean hasMemberList() {
        return (mMemberList != null);
    }

    /**
     * Returns the named numbers.
     *
     * @return the named numbers, or <code>null</code> if there are none.
     */
    public MemberList getMemberList() {
        return mMemberList;
    }
}
