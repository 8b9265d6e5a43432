/*
 * Maps a short tag to a generated class through a list of tag/class-name entries, and creates an
 * empty value for that tag through the class's static TypeInfo.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.AbstractData;

public class PDUDecoder {

    protected PDUDecoderElement[] mElements;

    public PDUDecoder(PDUDecoderElement[] elements) {
        mElements = elements;
    }

    /**
     * Linear search in which the first entry with the tag wins; null means no entry has it.
     */
    public Class getJavaClass(short tag) throws ClassNotFoundException {
        for (int i = 0; i < mElements.length; i++) {
            if (mElements[i].getTag() == tag) {
                return mElements[i].getJavaClass();
            }
        }
        return null;
    }

    public String getClassName(short tag) {
        for (int i = 0; i < mElements.length; i++) {
            if (mElements[i].getTag() == tag) {
                return mElements[i].getName();
            }
        }
        return null;
    }

    public AbstractData createInstance(short tag) throws MetadataException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        String className = getClassName(tag);
        if (className != null) {
            // Goes through TypeInfo.forName, so the class must provide getStaticTypeInfo. An
            // unknown tag yields null rather than an exception.
            return (TypeInfo.forName(className)).createInstance();
        }
        return null;
    }

    /**
     * Same as {@link #createInstance(short)}; the project that callers pass (an ASN1Project) is
     * not needed here.
     */
    public AbstractData createInstance(short tag, Object project) throws MetadataException,
            ClassNotFoundException, InstantiationException, IllegalAccessException {
        return createInstance(tag);
    }

}
