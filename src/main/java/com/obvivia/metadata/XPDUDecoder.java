/*
 * Maps an XML element name plus a namespace to a generated class through a list of entries, and
 * creates an empty value through that class's static TypeInfo. Each lookup scans in order and
 * takes the first entry that matches both the name and the namespace.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

public class XPDUDecoder {

    protected XPDUDecoderElement[] mElements;

    public XPDUDecoder(XPDUDecoderElement[] elements) {
        mElements = elements;
    }

    public Class getJavaClass(String tag) throws ClassNotFoundException {
        return getJavaClass(tag, null);
    }

    public Class getJavaClass(String tag, XNamespace namespace)
            throws ClassNotFoundException {
        // Tags compare with equals but namespaces compare by reference. The one-argument forms
        // pass null, so they match only entries built without a namespace.
        for (int i = 0; i < mElements.length; i++) {
            if ((mElements[i].getTag().equals(tag))
                    && (mElements[i].getNamespace() == namespace)) {
                return mElements[i].getJavaClass();
            }
        }
        return null;
    }

    public String getClassName(String tag) {
        return getClassName(tag, null);
    }

    public String getClassName(String tag, XNamespace namespace) {
        for (int i = 0; i < mElements.length; i++) {
            if ((mElements[i].getTag().equals(tag))
                    && (mElements[i].getNamespace() == namespace)) {
                return mElements[i].getName();
            }
        }
        return null;
    }

    public AbstractData createInstance(String tag) throws MetadataException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        // The null literal selects the XNamespace overload, because it is more specific than the
        // Object one.
        return createInstance(tag, null);
    }

    public AbstractData createInstance(String tag, XNamespace namespace)
            throws MetadataException, ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        String className = getClassName(tag, namespace);
        if (className != null) {
            // An unmatched name gives null. A matched name whose class lacks getStaticTypeInfo
            // raises MetadataException.
            return (TypeInfo.forName(className)).createInstance();
        }
        return null;
    }

    /**
     * Same as {@link #createInstance(String)}; the project that callers pass (an ASN1Project) is
     * not needed here.
     */
    public AbstractData createInstance(String tag, Object project) throws MetadataException,
            ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The project is ignored, and no namespace is used.
        return createInstance(tag);
    }

    /**
     * Same as {@link #createInstance(String, XNamespace)}; the project that callers pass (an
     * ASN1Project) is not needed here.
     */
    public AbstractData createInstance(String tag, Object project, XNamespace namespace)
            throws MetadataException, ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        return createInstance(tag, namespace);
    }

}
