package com.obvivia.metadata;

/**
 * Qualified name made of a package (or ASN.1 module) name and a class (or type) name. Nested
 * classes keep their binary name, for example "External$Encoding", so that the qualified name can
 * be given to Class.forName.
 */
public class QName {

    protected String mPackageName;
    protected String mClassName;

    /**
     * Creates a new instance.
     *
     * @param packageName name of the package (or ASN.1 module). May be <code>null</code> or empty
     *                    for a name without a package.
     * @param className   name of the class (or ASN.1 type) within the package.
     */
    public QName(String packageName, String className) {
        mPackageName = packageName;
        mClassName = className;
    }

    /**
     * Returns the qualified name: the package name and the class name joined by a dot, for
     * example "com.obvivia.asn1.External$Encoding". Without a package only the class name is
     * returned.
     *
     * @return the qualified name.
     */
    public String getName() {
        if (mPackageName == null || mPackageName.length() == 0) {
            return mClassName;
        }
        return mPackageName + "." + mClassName;
    }

    /**
     * Returns the package (or ASN.1 module) name.
     *
     * @return the package name as given to the constructor.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Returns the class (or ASN.1 type) name without the package.
     *
     * @return the class name as given to the constructor.
     */
    public String getClassName() {
        return mClassName;
    }
}
