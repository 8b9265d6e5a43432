package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy naming an XML namespace of the E-XER encoding: its URI
 * and the prefix the encoder declares for it (X.693, the NAMESPACE and CONTROL-NAMESPACE encoding
 * instructions). The coders compare namespaces by identity: each namespace of a project is one
 * object, listed in its {@linkplain XERInfo} and shared by the {@linkplain XTags} that name it.
 */
public class XNamespace {

    /**
     * The namespace of the ASN.1 names (X.693), in which the escape elements of control
     * characters stand when the type asks for it.
     */
    public static final XNamespace cASN1 = new XNamespace("urn:oid:2.1.5.2.0.1", "asn1");

    protected String mURI;
    protected String mPrefix;

    /**
     * Creates a new instance.
     *
     * @param uri    the URI of the namespace.
     * @param prefix the prefix declared for it. <code>null</code> or an empty string stands for
     *               the default namespace (declared as <code>xmlns="uri"</code>).
     */
    public XNamespace(String uri, String prefix) {
        mURI = uri;
        // The writer tests the prefix against the empty literal by identity, so any empty prefix
        // is kept as that literal.
        mPrefix = (prefix == null || prefix.length() == 0) ? "" : prefix;
    }

    /**
     * Returns the URI of the namespace.
     *
     * @return the URI.
     */
    public String getURI() {
        return mURI;
    }

    /**
     * Returns the prefix of the namespace.
     *
     * @return the prefix, or the empty string for the default namespace.
     */
    public String getPrefix() {
        return mPrefix;
    }
}
