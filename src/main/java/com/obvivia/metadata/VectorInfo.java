package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a type whose values have a size: the
 * string types, OCTET STRING, BIT STRING, SEQUENCE OF and SET OF. The bounds are those of the size
 * constraint that PER-visible constraints give the type.
 */
public class VectorInfo extends TypeInfo {

    protected Bounds mBounds;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags        set of tags used to encode this element.
     * @param name        java class name of this type.
     * @param qname       alias of this type.
     * @param flags       flags describing this element.
     * @param constraints set of constraint expressions applied to this type. May be <code>null</code>.
     * @param bounds      the bounds of the size, or <code>null</code> if the size is not constrained.
     */
    public VectorInfo(Tags tags,
                      QName name,
                      QName qname,
                      int flags,
                      Constraints constraints,
                      Bounds bounds) {
        super(tags, name, qname, flags, constraints);
        mBounds = bounds;
    }

    /**
     * Tells whether the size is constrained. Either bound may still be missing.
     *
     * @return <code>true</code> if a {@linkplain Bounds} object is present.
     */
    public boolean isBounded() {
        return (mBounds != null);
    }

    /**
     * Returns the bounds of the size.
     *
     * @return the bounds, or <code>null</code> if the size is not constrained.
     */
    public Bounds getBounds() {
        return mBounds;
    }
}
