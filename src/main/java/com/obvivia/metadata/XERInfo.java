package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy holding what the XER coders need of a whole project
 * ({@link com.obvivia.asn1.XASN1Project#getXERInfo}): the decoders that find the type of a PDU
 * from its first start tag, the namespaces that the E-XER encoding instructions of the project
 * name, and the control namespace (X.693 CONTROL-NAMESPACE), in which the nil and type attributes
 * stand.
 */
public class XERInfo {

    protected XPDUDecoder mPDUDecoder;
    protected XPDUDecoder mEXerPDUDecoder;
    protected XNamespace[] mNamespaces;
    protected XNamespace mControlNamespace;

    /**
     * Creates a new instance.
     *
     * @param pduDecoder       maps the basic XER names of the PDU types to their classes. May be
     *                         <code>null</code>.
     * @param exerPDUDecoder   maps the E-XER names (and namespaces) of the PDU types to their
     *                         classes. May be <code>null</code>.
     * @param namespaces       every namespace that the encoding instructions of the project
     *                         name, the control namespace among them; the decoder gives these
     *                         objects to the names in their URIs. May be <code>null</code>.
     * @param controlNamespace the control namespace. May be <code>null</code> when no type uses
     *                         the nil or type attributes.
     */
    public XERInfo(XPDUDecoder pduDecoder,
                   XPDUDecoder exerPDUDecoder,
                   XNamespace[] namespaces,
                   XNamespace controlNamespace) {
        mPDUDecoder = pduDecoder;
        mEXerPDUDecoder = exerPDUDecoder;
        mNamespaces = namespaces;
        mControlNamespace = controlNamespace;
    }

    public XPDUDecoder getPDUDecoder() {
        return mPDUDecoder;
    }

    public XPDUDecoder getEXerPDUDecoder() {
        return mEXerPDUDecoder;
    }

    public XNamespace[] getNamespaces() {
        return mNamespaces;
    }

    public XNamespace getControlNamespace() {
        return mControlNamespace;
    }
}
