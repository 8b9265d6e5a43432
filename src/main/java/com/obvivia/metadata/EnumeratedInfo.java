package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;

/**
 * Component of a static metadata hierarchy representing a enumerated type.
 */
public class EnumeratedInfo extends TypeInfo {

    protected MemberList mMemberList;
    protected int mExtensionsCount;
    protected Enumerated mInstance;

    /**
     * Creates a new instance for the specified properties.
     *
     * @param tags                set of tags used to encode this element.
     * @param name                java class name of this type.
     * @param qname               alias of this type.
     * @param flags               flags describing this element.
     * @param constraints         set of constraint expressions applied to this type. May be <code>null</code>.
     * @param memberList          information about the enumeration member elements.
     * @param extensionsCount     number of extension values defined for the element.
     * @param instance            an instance of the corresponding java implementation class.
     */
    public EnumeratedInfo(Tags tags,
                          QName name,
                          QName qname,
                          int flags,
                          Constraints constraints,
                          MemberList memberList,
                          int extensionsCount,
                          Enumerated instance) {
        super(tags, name, qname, flags, constraints);
        mMemberList = memberList;
        // Only stored here; this class does not check it against the member list.
        mExtensionsCount = extensionsCount;
        // Every call to createInstance returns this same object.
        mInstance = instance;
    }

    /**
     * Returns the metadata for the enumeration element list.
     *
     * @return the metadata for the enumeration element list.
     */
    public MemberList getEnumerationList() {
        return (mMemberList);
    }

    /**
     * Returns the number of extension values defined in the enumeration definition.
     *
     * @return the number of extension values defined in the enumeration definition.
     */
    public int extensionsCount() {
        return (mExtensionsCount);
    }

    public AbstractData createInstance()
            throws java.lang.ClassNotFoundException,
            java.lang.InstantiationException,
            java.lang.IllegalAccessException {
        // Returns the shared instance, never a fresh object, so any change a caller makes to it is
        // seen by all other callers. None of the declared exceptions is thrown here.
        return (mInstance);
    }

}
