package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a known-multiplier character string type
 * (IA5String, PrintableString, NumericString, VisibleString, BMPString, UniversalString): the
 * bounds of its size and its effective permitted alphabet, from which PER takes the width and the
 * values of the characters.
 */
public class KMCStringInfo extends VectorInfo {

    protected PAInfo mPAInfo;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags        set of tags used to encode this element.
     * @param name        java class name of this type.
     * @param qname       alias of this type.
     * @param flags       flags describing this element.
     * @param constraints set of constraint expressions applied to this type. May be <code>null</code>.
     * @param bounds      the bounds of the size, or <code>null</code> if the size is not constrained.
     * @param paInfo      the effective permitted alphabet: the one of the string type (for example
     *                    IA5StringPAInfo.paInfo), or a narrower one given by a FROM constraint.
     */
    public KMCStringInfo(Tags tags,
                         QName name,
                         QName qname,
                         int flags,
                         Constraints constraints,
                         Bounds bounds,
                         PAInfo paInfo) {
        super(tags, name, qname, flags, constraints, bounds);
        mPAInfo = paInfo;
    }

    /**
     * Returns the effective permitted alphabet.
     *
     * @return the effective permitted alphabet.
     */
    public PAInfo getPAInfo() {
        return mPAInfo;
    }
}
