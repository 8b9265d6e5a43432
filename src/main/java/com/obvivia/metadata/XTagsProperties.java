package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

/**
 * Component of a static metadata hierarchy holding the values that some E-XER encoding
 * instructions of a type carry (X.693): the value of DEFAULT-FOR-EMPTY, the names given by TEXT to
 * the values of a BOOLEAN, ENUMERATED, INTEGER or BIT STRING type, the order of the alternatives
 * of a CHOICE, the union data of USE-UNION, the mapping of USE-ORDER, the namespace restriction of
 * ANY-ELEMENT or ANY-ATTRIBUTES and the texts of PI-OR-COMMENT. Each is <code>null</code> where
 * the type has no such instruction.
 */
public class XTagsProperties {

    protected AbstractData mDefaultValue;
    protected MemberList mXMLNames;
    protected int[] mFieldOrder;
    protected XUnionData mUnionData;
    protected XUseOrder mUseOrder;
    protected XNamespaceRestriction mNamespaceRestriction;
    protected XPiORComment mPiORComment;

    /**
     * Creates a new instance.
     *
     * @param defaultValue         the value of DEFAULT-FOR-EMPTY.
     * @param xmlNames             the names given by TEXT, each with the value it names (the bit
     *                             number for a named bit, 1 and 0 for true and false).
     * @param fieldOrder           for a CHOICE whose alternatives are encoded in another order than
     *                             they are defined: at each position, the index of the
     *                             alternative that stands there.
     * @param unionData            the union data of USE-UNION.
     * @param useOrder             the mapping of USE-ORDER.
     * @param namespaceRestriction the namespace restriction of ANY-ELEMENT or ANY-ATTRIBUTES.
     * @param piORComment          the texts of PI-OR-COMMENT.
     */
    public XTagsProperties(AbstractData defaultValue,
                           MemberList xmlNames,
                           int[] fieldOrder,
                           XUnionData unionData,
                           XUseOrder useOrder,
                           XNamespaceRestriction namespaceRestriction,
                           XPiORComment piORComment) {
        mDefaultValue = defaultValue;
        mXMLNames = xmlNames;
        mFieldOrder = fieldOrder;
        mUnionData = unionData;
        mUseOrder = useOrder;
        mNamespaceRestriction = namespaceRestriction;
        mPiORComment = piORComment;
    }

    public AbstractData getDefaultValue() {
        return mDefaultValue;
    }

    public MemberList getXMLNames() {
        return mXMLNames;
    }

    public int[] getFieldOrder() {
        return mFieldOrder;
    }

    public XUnionData getUnionData() {
        return mUnionData;
    }

    public XUseOrder getUseOrder() {
        return mUseOrder;
    }

    public XNamespaceRestriction getNamespaceRestriction() {
        return mNamespaceRestriction;
    }

    public XPiORComment getPiORComment() {
        return mPiORComment;
    }
}
