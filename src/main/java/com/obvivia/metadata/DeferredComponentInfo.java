package com.obvivia.metadata;

/**
 * Temporary representation of an element built on-demand within a definition hierarchy.
 */
public class DeferredComponentInfo extends TypeInfo {
    protected TypeInfoRef mComponentType;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags        set of tags used to encode this element.
     * @param name        java class name of this type.
     * @param qname       alias of this type.
     * @param flags       flags describing this element.
     * @param constraints set of constraint expressions applied to this type. May be <code>null</code>.
     * @param ref         reference to a representation of the underlying element.
     */
    public DeferredComponentInfo(Tags tags, QName name, QName qname, int flags, Constraints constraints,
                                 TypeInfoRef ref) {
        super(tags, name, qname, flags, constraints);

        // Kept unresolved so that the component type can be defined after this metadata object is
        // built.
        mComponentType = ref;
    }

    /**
     * Returns a representation of the underlying component type.
     *
     * @return a reference to the representation of the underlying component type.
     * @throws MetadataException if type information cannot be retrieved.
     */
    public TypeInfo getComponentType() throws MetadataException {
        // Resolved on each call through the reference; ref must not be null.
        return mComponentType.getTypeInfo();
    }

    /**
     * Same as {@link #getComponentType()}; the project that callers pass (an ASN1Project) is not
     * needed here.
     */
    public TypeInfo getComponentType(Object project) throws MetadataException {
        return getComponentType();
    }

    /**
     * Determines whether the newly created type must have a defined tag, or implicit tag. If the latter is selected,
     * the tag of the target element of collaboration is used during the coding process.
     *
     * @return <code>true</code> if the tag is implicit, <code>false</code> otherwise.
     */
    public boolean hasImplicitTag() {
        // Bit cIMPLICIT_TAG of the type flags selects an implicit tag.
        return (mFlags & cIMPLICIT_TAG) != 0;
    }
}
