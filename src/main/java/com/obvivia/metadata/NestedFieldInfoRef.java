/*
 * Resolves a field reached by walking a path of indices from a root type, and caches the field it
 * finds.
 */
package com.obvivia.metadata;

public class NestedFieldInfoRef extends FieldInfoRef {

    protected int[] mIndexPath;

    public NestedFieldInfoRef(QName className, int[] indexPath) {
        super(className, 0);
        mIndexPath = indexPath;
    }

    /**
     * Each -1 steps into a container's element type; any other index picks that field of the
     * current collection and continues from the field's type. The path {2, -1, 0} takes field 2,
     * then its element type, then that type's field 0.
     */
    public FieldInfo getFieldInfo() throws MetadataException {
        if (mFieldInfo == null) {
            TypeInfo typeInfo = mTypeInfoRef.getTypeInfo();
            for (int i = 0; i < mIndexPath.length; i++) {
                if (mIndexPath[i] == -1) {
                    typeInfo = ((ContainerInfo) typeInfo).getElementType();
                } else {
                    mFieldInfo = (((CollectionInfo) typeInfo).getFields())
                            .getFieldInfo(mIndexPath[i]);
                    typeInfo = mFieldInfo.getTypeInfo();
                }
            }
        }
        return mFieldInfo;
    }
}
