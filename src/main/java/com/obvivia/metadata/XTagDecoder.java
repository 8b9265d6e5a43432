package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy mapping the E-XER names of elements (or attributes) to
 * the components of a SEQUENCE or SET: the name a component's element bears after the NAME,
 * NAMESPACE and UNTAGGED encoding instructions, so also the names of the alternatives of an
 * UNTAGGED CHOICE component, each with the index of the component.
 * <p>
 * A {@linkplain SequenceInfo} holds one decoder per field position ({@linkplain XTagDecoders}),
 * listing the names that may come next once the fields before that position are done, and one for
 * its attributes; a {@linkplain SetInfo} holds one for all its elements and one for its
 * attributes.
 */
public class XTagDecoder {

    protected String[] mNames;
    protected XNamespace[] mNamespaces;
    protected int[] mIndexes;

    /**
     * Creates a new instance. The three arrays have one entry per name.
     *
     * @param names      the local names.
     * @param namespaces the namespace of each name, <code>null</code> for none. May be
     *                   <code>null</code> when no name has a namespace.
     * @param indexes    the position of the field each name stands for.
     */
    public XTagDecoder(String[] names, XNamespace[] namespaces, int[] indexes) {
        mNames = names;
        mNamespaces = namespaces;
        mIndexes = indexes;
    }

    /**
     * Returns the field a name stands for. Namespaces are compared by identity, as the decoder
     * hands out the namespace objects of the project.
     *
     * @param namespace the namespace of the name, or <code>null</code> for none.
     * @param localName the local name.
     * @return the position of the field, or -1 if no entry has that name.
     */
    public int getFieldIndex(XNamespace namespace, String localName) {
        for (int i = 0; i < mNames.length; i++) {
            XNamespace ns = (mNamespaces == null) ? null : mNamespaces[i];
            if (ns == namespace && mNames[i].equals(localName)) {
                return mIndexes[i];
            }
        }
        return -1;
    }
}
