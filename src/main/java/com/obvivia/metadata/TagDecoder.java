/*
 * Maps tags, field names or XML element names to field positions through a list of entries, each
 * holding a tag and an index into the type's Fields. Every lookup scans in order, returns the
 * first match, and gives -1 when nothing matches.
 */
package com.obvivia.metadata;

public class TagDecoder {

    protected TagDecoderElement[] mElements;

    public TagDecoder(TagDecoderElement[] elements) {
        mElements = elements;
    }

    public int getFieldIndex(short tag) {
        for (int i = 0; i < mElements.length; i++) {
            if (mElements[i].getTag() == tag) {
                return mElements[i].getIndex();
            }
        }
        return -1;
    }

    /**
     * Compares fieldName with the name of each entry's field, so it finds only fields this decoder
     * lists.
     */
    public int getFieldIndex(String fieldName, Fields fields)
            throws MetadataException {
        for (int i = 0; i < mElements.length; i++) {
            if (fieldName.equals((fields.getFieldInfo(mElements[i].getIndex()))
                    .getFieldName())) {
                return mElements[i].getIndex();
            }
        }
        return -1;
    }

    public int getFieldIndex(XNamespace ns, String tag, Fields fields)
            throws MetadataException {
        for (int i = 0; i < mElements.length; i++) {
            FieldInfo fieldInfo = fields.getFieldInfo(mElements[i].getIndex());
            XTags xtags = fieldInfo.getTypeInfo().getTags().getXTags();
            // Fields whose XTags mark an attribute or any-attributes are skipped; only elements
            // are matched here.
            if (xtags == null
                    || !(xtags.isAttribute() || xtags.isAnyAttributes())) {
                XNamespace explicitNS = null;
                String explicitName = null;
                if (xtags != null) {
                    explicitNS = xtags.getNamespace();
                }
                if (xtags != null && xtags.hasName()) {
                    explicitName = xtags.getName();
                } else {
                    explicitName = fieldInfo.getFieldName();
                }
                // Namespaces are compared by reference, so a null ns matches only fields with no
                // XTags namespace. The name compared is the XTags name when there is one,
                // otherwise the field name.
                if (ns == explicitNS && explicitName.equals(tag)) {
                    return mElements[i].getIndex();
                }
            }
        }
        return -1;
    }

    /**
     * Returns the entry at a position; BerSequence reads the tag expected when the decoder has
     * only one.
     */
    public TagDecoderElement getElement(int index) {
        return mElements[index];
    }

    public int count() {
        return (mElements == null) ? 0 : mElements.length;
    }
}
