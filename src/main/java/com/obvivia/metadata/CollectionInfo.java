package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a type made of fields: SEQUENCE, SET
 * (described by {@linkplain SequenceInfo} and {@linkplain SetInfo}, whose fields are
 * {@linkplain SequenceFieldInfo}s) and CHOICE ({@linkplain ChoiceInfo}, whose alternatives are
 * plain {@linkplain FieldInfo}s). The fields are listed in definition order, extension additions
 * included; cEXTENSIBLE (0x4) in the flags marks an extension marker.
 */
public class CollectionInfo extends TypeInfo {

    protected Fields mFields;
    protected int mKnownExtensions;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags            set of tags used to encode this element.
     * @param name            java class name of this type.
     * @param qname           alias of this type.
     * @param flags           flags describing this element.
     * @param constraints     set of constraint expressions applied to this type. May be
     *                        <code>null</code>.
     * @param fields          the fields, in definition order.
     * @param knownExtensions number of fields that are extension additions (for a CHOICE, the
     *                        alternatives after the extension marker, which come last).
     */
    public CollectionInfo(Tags tags,
                          QName name,
                          QName qname,
                          int flags,
                          Constraints constraints,
                          Fields fields,
                          int knownExtensions) {
        super(tags, name, qname, flags, constraints);
        mFields = fields;
        mKnownExtensions = knownExtensions;
    }

    /**
     * Returns the fields of this type.
     *
     * @return the fields, in definition order.
     */
    public Fields getFields() {
        return mFields;
    }

    /**
     * Returns the number of fields that are extension additions.
     *
     * @return the number of known extension additions.
     */
    public int numberOfKnownExtensions() {
        return mKnownExtensions;
    }
}
