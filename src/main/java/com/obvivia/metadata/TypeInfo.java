/*
 * Describes one generated ASN.1 type: its tags, Java class name, ASN.1 name, flag bits and
 * constraints, plus reflection helpers that load the class and create values. Classes are found by
 * name using either Class.forName or the thread's context loader. One static switch chooses
 * between them, and the decoder element classes read that switch too. forName reaches a type's
 * TypeInfo through the class's static getStaticTypeInfo method.
 */
package com.obvivia.metadata;

import java.lang.reflect.Method;

import com.obvivia.asn1.AbstractData;

public class TypeInfo {

    protected Tags mTags;
    protected QName mClassName;
    protected Class mClass = null;
    protected QName mAsn1Name;
    protected int mFlags;
    protected Constraints mConstraints;

    /**
     * Single-bit masks OR-ed into mFlags. The PER, BER, XER and EXER bits and the not-sorted bit
     * mark something unavailable when set. The DER, CER, rigorous and user-class bits mark
     * something present when set.
     */
    protected final static int cNOT_USABLE_BY_PER = 0x0001;
    protected final static int cDEFINITE = 0x0002;
    protected final static int cEXTENSIBLE = 0x0004;
    protected final static int cNOT_USABLE_BY_BER = 0x0008;
    protected final static int cRIGOROUS = 0x0010;
    protected final static int cDER_USED = 0x0040;
    protected final static int cDEFFERED_ELEMENTS = 0x0080;
    protected final static int cINC_SCOPE = 0x0100;
    protected final static int cNEW_SCOPE = 0x0200;
    protected final static int cIMPLICIT_TAG = 0x0400;
    protected final static int cNOT_SORTED = 0x0800;
    protected final static int cNOT_USABLE_BY_XER = 0x1000;
    protected final static int cNOT_USABLE_BY_EXER = 0x2000;
    protected final static int cEMBEDDED_PDV_PREDEFINED_OPTION = 0x8000;
    protected final static int cUSER_CLASS = 0x00010000;
    protected final static int cCER_USED = 0x00020000;

    /**
     * Applies to the whole process. Changing it affects only later loads, not classes already
     * cached in mClass or in decoder elements.
     */
    private static boolean cUseThreadContextClassLoader = false;

    public TypeInfo(Tags tags, QName className, QName asn1Name, int flags,
            Constraints constraints) {
        mTags = tags;
        mClassName = className;
        mAsn1Name = asn1Name;
        mFlags = flags;
        mConstraints = constraints;
    }

    public static TypeInfo forName(String className) throws MetadataException {
        try {
            Class cls;
            if (cUseThreadContextClassLoader) {
                cls = Class.forName(className, true, Thread.currentThread()
                        .getContextClassLoader());
            } else {
                cls = Class.forName(className);
            }
            // Null parameter types and null arguments select and call the no-argument static
            // method. Any failure, from class loading to invocation, becomes a MetadataException
            // that carries the exception's text.
            Method method = cls.getMethod("getStaticTypeInfo", null);
            return (TypeInfo) method.invoke(null, null);
        } catch (Exception e) {
            throw new MetadataException(e.toString());
        }
    }

    public Tags getTags() {
        return mTags;
    }

    public String getClassName() {
        return mClassName.getName();
    }

    /**
     * Cached after the first successful load, so the loader choice in force at that moment stays
     * in effect.
     */
    public Class getJavaClass() throws ClassNotFoundException {
        if (mClass == null) {
            if (cUseThreadContextClassLoader) {
                mClass = Class.forName(getClassName(), true, Thread
                        .currentThread().getContextClassLoader());
            } else {
                mClass = Class.forName(getClassName());
            }

        }
        return mClass;
    }

    /**
     * Without an ASN.1 name, the three name getters fall back to the placeholders Module, Type and
     * Module.Type.
     */
    public String getName() {
        if (mAsn1Name != null) {
            return mAsn1Name.getName();
        }
        return "Module.Type";
    }

    public String getASN1TypeName() {
        if (mAsn1Name != null) {
            return mAsn1Name.getClassName();
        }
        return "Type";
    }

    public String getASN1ModuleName() {
        if (mAsn1Name != null) {
            return mAsn1Name.getPackageName();
        }
        return "Module";
    }

    public boolean isExtensible() {
        return ((mFlags & cEXTENSIBLE) != 0);
    }

    public boolean isNewScope() {
        return ((mFlags & cNEW_SCOPE) != 0);
    }

    public boolean isIncScope() {
        return ((mFlags & cINC_SCOPE) != 0);
    }

    /**
     * True when either the new-scope bit or the increment-scope bit is set.
     */
    public boolean isScope() {
        return (((mFlags & cNEW_SCOPE) | (mFlags & cINC_SCOPE)) != 0);
    }

    public boolean isPrimitive() {
        return ((mFlags & cDEFINITE) != 0);
    }

    /**
     * Example: flags 0x0009 give false for PER and BER, and also for DER, because 0x0040 is
     * absent.
     */
    public boolean isUseableByPER() {
        return (mFlags & cNOT_USABLE_BY_PER) == 0;
    }

    public boolean isUseableByBER() {
        return (mFlags & cNOT_USABLE_BY_BER) == 0;
    }

    public boolean isUseableByXER() {
        return (mFlags & cNOT_USABLE_BY_XER) == 0;
    }

    public boolean isUseableByEXER() {
        return (mFlags & cNOT_USABLE_BY_EXER) == 0;
    }

    public boolean isUseableByDER() {
        return (mFlags & cDER_USED) != 0;
    }

    public boolean isUseableByCER() {
        return (mFlags & cCER_USED) != 0;
    }

    public boolean isRigorous() {
        return (mFlags & cRIGOROUS) != 0;
    }

    public boolean isSorted() {
        return (mFlags & cNOT_SORTED) == 0;
    }

    public boolean isUserClass() {
        return (mFlags & cUSER_CLASS) != 0;
    }

    public Constraints getConstraints() {
        return mConstraints;
    }

    /**
     * Uses Class.newInstance, so the class needs an accessible no-argument constructor and must be
     * an AbstractData, or the cast fails.
     */
    public AbstractData createInstance() throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        return (AbstractData) getJavaClass().newInstance();
    }

    /**
     * Same as {@link #createInstance()}; the project that callers pass (an ASN1Project) is not
     * needed here.
     */
    public AbstractData createInstance(Object project)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return createInstance();
    }

    public static boolean isUseThreadContextClassLoader() {
        return cUseThreadContextClassLoader;
    }

    public static void setUseThreadContextClassLoader(
            boolean useThreadContextClassLoader) {
        cUseThreadContextClassLoader = useThreadContextClassLoader;
    }
}
