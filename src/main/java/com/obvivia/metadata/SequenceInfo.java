package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a SEQUENCE type.
 * <p>
 * The tag decoders are indexed by the position of the next field expected: decoder k lists the
 * outermost tags that may come next once the fields before position k are done, that is the tags
 * of field k and, while those fields are optional or have a default, of the fields after it, each
 * with the index of its field. An untagged CHOICE field contributes one entry per tag of its
 * alternatives.
 */
public class SequenceInfo extends CollectionInfo {

    protected TagDecoders mTagDecoders;
    protected int mInsertionPoint;
    protected XTagDecoders mXTagDecoders;
    protected XTagDecoder mAttributeTagDecoder;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags            set of tags used to encode this element.
     * @param name            java class name of this type.
     * @param qname           alias of this type.
     * @param flags           flags describing this element.
     * @param constraints     set of constraint expressions applied to this type. May be
     *                        <code>null</code>.
     * @param fields          the fields, in definition order ({@linkplain SequenceFieldInfo}s).
     * @param knownExtensions number of fields that are extension additions.
     * @param decoders        one tag decoder per field position. May be <code>null</code>, which
     *                        matches each element to the next field by position.
     * @param insertionPoint  where unknown extension additions stand: one more than the index of
     *                        the first field that follows the extension additions (the root
     *                        fields after a second extension marker), or 0 when the extension
     *                        additions end the type.
     */
    public SequenceInfo(Tags tags,
                        QName name,
                        QName qname,
                        int flags,
                        Constraints constraints,
                        Fields fields,
                        int knownExtensions,
                        TagDecoders decoders,
                        int insertionPoint) {
        this(tags, name, qname, flags, constraints, fields, knownExtensions, decoders,
                insertionPoint, null, null);
    }

    /**
     * Creates a new instance with the specified properties and the E-XER element and attribute
     * decoders.
     *
     * @param tags                set of tags used to encode this element.
     * @param name                java class name of this type.
     * @param qname               alias of this type.
     * @param flags               flags describing this element.
     * @param constraints         set of constraint expressions applied to this type. May be
     *                            <code>null</code>.
     * @param fields              the fields, in definition order ({@linkplain SequenceFieldInfo}s).
     * @param knownExtensions     number of fields that are extension additions.
     * @param decoders            one tag decoder per field position. May be <code>null</code>.
     * @param insertionPoint      where unknown extension additions stand (see the other
     *                            constructor).
     * @param xTagDecoders        one E-XER element decoder per field position. May be
     *                            <code>null</code>.
     * @param attributeTagDecoder the E-XER decoder of the fields encoded as attributes. May be
     *                            <code>null</code>.
     */
    public SequenceInfo(Tags tags,
                        QName name,
                        QName qname,
                        int flags,
                        Constraints constraints,
                        Fields fields,
                        int knownExtensions,
                        TagDecoders decoders,
                        int insertionPoint,
                        XTagDecoders xTagDecoders,
                        XTagDecoder attributeTagDecoder) {
        super(tags, name, qname, flags, constraints, fields, knownExtensions);
        mTagDecoders = decoders;
        mInsertionPoint = insertionPoint;
        mXTagDecoders = xTagDecoders;
        mAttributeTagDecoder = attributeTagDecoder;
    }

    /**
     * Returns the tag decoders, one per field position.
     *
     * @return the tag decoders, or <code>null</code>.
     */
    public TagDecoders getTagDecoders() {
        return mTagDecoders;
    }

    /**
     * Returns where unknown extension additions stand.
     *
     * @return one more than the index of the first field that follows the extension additions,
     *         or 0 when the extension additions end the type.
     */
    public int insertionPoint() {
        return mInsertionPoint;
    }

    /**
     * Returns the E-XER element decoders, one per field position.
     *
     * @return the E-XER element decoders, or <code>null</code>.
     */
    public XTagDecoders getXTagDecoders() {
        return mXTagDecoders;
    }

    /**
     * Returns the E-XER decoder of the fields encoded as attributes.
     *
     * @return the E-XER attribute decoder, or <code>null</code>.
     */
    public XTagDecoder getAttributeTagDecoder() {
        return mAttributeTagDecoder;
    }
}
