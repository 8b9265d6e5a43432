/*
 * Pairs a tag with a class name and loads that class on first request.
 */
package com.obvivia.metadata;

public class PDUDecoderElement {

    protected short mTag;
    protected QName mName;
    protected Class mClass;

    public PDUDecoderElement(short tag, QName name) {
        mTag = tag;
        mName = name;
    }

    public short getTag() {
        return mTag;
    }

    public String getName() {
        return mName.getName();
    }

    /**
     * The loader is chosen from TypeInfo's static setting at first load; later changes to that
     * setting do not affect the cached class.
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
