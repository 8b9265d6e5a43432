package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a vector type.
 */
public class ContainerInfo extends VectorInfo {

    protected TypeInfoRef mElementType;
    protected String mElementName;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags         set of tags used to encode this element.
     * @param name         java class name of this type.
     * @param qname        alias of this type.
     * @param flags        flags describing this element.
     * @param constraints  set of constraint expressions applied to this type. May be <code>null</code>.
     * @param bounds       bounds
     * @param elementType  reference to {@linkplain TypeInfo} describing the vector elements.
     */
    public ContainerInfo(Tags tags,
                         QName name,
                         QName qname,
                         int flags,
                         Constraints constraints,
                         Bounds bounds,
                         TypeInfoRef elementType) {
        // Leaves the element name null; getElementName then returns null.
        super(tags, name, qname, flags, constraints, bounds);
        mElementType = elementType;
        // Null means no element name was supplied. Callers must handle a null from getElementName.
        mElementName = null;
    }

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags         set of tags used to encode this element.
     * @param name         java class name of this type.
     * @param qname        alias of this type.
     * @param flags        flags describing this element.
     * @param constraints  set of constraint expressions applied to this type. May be <code>null</code>.
     * @param bounds       bounds
     * @param elementType  reference to {@linkplain TypeInfo} describing the vector elements.
     * @param elementName  name of the element.
     */
    public ContainerInfo(Tags tags,
                         QName name,
                         QName qname,
                         int flags,
                         Constraints constraints,
                         Bounds bounds,
                         TypeInfoRef elementType,
                         String elementName) {
        super(tags, name, qname, flags, constraints, bounds);
        mElementType = elementType;
        // May be null, which has the same effect as the shorter constructor.
        mElementName = elementName;
    }

    /**
     * Returns the static metadata for the element type.
     *
     * @return reference to the static metadata for the element type.
     * @throws MetadataException if metadata cannot be retrieved.
     */
    public TypeInfo getElementType() throws MetadataException {
        // Resolved through the reference on every call; mElementType must not be null here.
        return (mElementType.getTypeInfo());
    }

    /**
     * Same as {@link #getElementType()}; the project that callers pass (an ASN1Project) is not
     * needed here.
     */
    public TypeInfo getElementType(Object project) throws MetadataException {
        return getElementType();
    }

    public String getElementName() {
        return mElementName;
    }
}
