package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy representing a CHOICE type. Its alternatives are the
 * fields, root alternatives first and the extension additions last; the chosen flag of a value is
 * the position of its alternative plus one. The tag decoder maps the outermost tag of every
 * alternative (every tag of the alternatives of an untagged CHOICE alternative) to the position of
 * that alternative.
 */
public class ChoiceInfo extends CollectionInfo {

    protected TagDecoder mTagDecoder;

    /**
     * Creates a new instance with the specified properties.
     *
     * @param tags            set of tags used to encode this element; none for an untagged CHOICE.
     * @param name            java class name of this type.
     * @param qname           alias of this type.
     * @param flags           flags describing this element.
     * @param constraints     set of constraint expressions applied to this type. May be
     *                        <code>null</code>.
     * @param fields          the alternatives ({@linkplain FieldInfo}s), root alternatives first.
     * @param knownExtensions number of alternatives that are extension additions.
     * @param decoder         maps the tags of the alternatives to their positions. May be
     *                        <code>null</code>, which selects the first alternative.
     */
    public ChoiceInfo(Tags tags,
                      QName name,
                      QName qname,
                      int flags,
                      Constraints constraints,
                      Fields fields,
                      int knownExtensions,
                      TagDecoder decoder) {
        super(tags, name, qname, flags, constraints, fields, knownExtensions);
        mTagDecoder = decoder;
    }

    public TagDecoder getTagDecoder() {
        return mTagDecoder;
    }
}
