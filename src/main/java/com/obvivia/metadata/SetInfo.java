package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a SET type. Its fields may come in any
 * order, so a single tag decoder maps the outermost tag of every field (every tag of the
 * alternatives of an untagged CHOICE field) to the index of that field.
 */
public class SetInfo extends CollectionInfo {

    protected TagDecoder mTagDecoder;
    protected XTagDecoder mXTagDecoder;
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
     * @param decoder         maps the tags of the fields to their indexes.
     */
    public SetInfo(Tags tags,
                   QName name,
                   QName qname,
                   int flags,
                   Constraints constraints,
                   Fields fields,
                   int knownExtensions,
                   TagDecoder decoder) {
        this(tags, name, qname, flags, constraints, fields, knownExtensions, decoder, null, null);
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
     * @param decoder             maps the tags of the fields to their indexes.
     * @param xTagDecoder         maps the E-XER element names of the fields to their indexes. May
     *                            be <code>null</code>.
     * @param attributeTagDecoder the E-XER decoder of the fields encoded as attributes. May be
     *                            <code>null</code>.
     */
    public SetInfo(Tags tags,
                   QName name,
                   QName qname,
                   int flags,
                   Constraints constraints,
                   Fields fields,
                   int knownExtensions,
                   TagDecoder decoder,
                   XTagDecoder xTagDecoder,
                   XTagDecoder attributeTagDecoder) {
        super(tags, name, qname, flags, constraints, fields, knownExtensions);
        mTagDecoder = decoder;
        mXTagDecoder = xTagDecoder;
        mAttributeTagDecoder = attributeTagDecoder;
    }

    public TagDecoder getTagDecoder() {
        return mTagDecoder;
    }

    /**
     * Returns the E-XER element decoder.
     *
     * @return the E-XER element decoder, or <code>null</code>.
     */
    public XTagDecoder getXTagDecoder() {
        return mXTagDecoder;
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
