/*
 * One lookup entry that ties an XML element name and an optional namespace to a class name; the
 * class is loaded and cached on first request.
 */
package com.obvivia.metadata;

public class XPDUDecoderElement {

    protected String mTag;
    protected XNamespace mNamespace;
    protected QName mName;
    protected Class mClass;

    /**
     * Leaves the namespace null, which matches only lookups made without a namespace.
     */
    public XPDUDecoderElement(String tag, QName name) {
        this(tag, null, name);
    }

    public XPDUDecoderElement(String tag, XNamespace namespace, QName name) {
        mTag = tag;
        mNamespace = namespace;
        mName = name;
    }

    public String getTag() {
        return mTag;
    }

    public XNamespace getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName.getName();
    }

    /**
     * The loader choice follows TypeInfo's static switch at the moment of first load.
     */
    public Class getJavaClass() throws ClassNotFoundException {
        if (mClass == null) {
            if (TypeInfo.isUseThreadContextClassLoader()) {
                mClass = Class
                        .forName(getName(), true, Thread.currentThread()
                                .getContextClassLoader());
            } else {
                mClass = Class.forName(getName());
            }
        }
        return mClass;
    }

}
