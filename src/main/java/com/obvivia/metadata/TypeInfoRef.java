/*
 * Holds either a TypeInfo or a class name, which is resolved into a TypeInfo on first use through
 * TypeInfo.forName.
 */
package com.obvivia.metadata;

public class TypeInfoRef {

    protected QName mClassName;
    protected TypeInfo mTypeInfo = null;

    public TypeInfoRef(TypeInfo typeInfo) {
        mTypeInfo = typeInfo;
    }

    public TypeInfoRef(QName className) {
        mClassName = className;
    }

    /**
     * A failed resolution caches nothing, so the next call retries it.
     */
    public TypeInfo getTypeInfo() throws MetadataException {
        if (mTypeInfo == null) {
            mTypeInfo = TypeInfo.forName(mClassName.getName());
        }
        return mTypeInfo;
    }

}
