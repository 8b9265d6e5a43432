package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy holding the E-XER encoding instructions of a type
 * (X.693, clause 12 onward and the annex on the instructions), as a {@linkplain Tags} carries
 * them: a set of flags, the name and namespace of the type's element (or attribute) and, for the
 * instructions that carry values, a {@linkplain XTagsProperties}.
 * <p>
 * A type (or a component, whose type is then a copy of the referenced one with these tags) states
 * its instructions with one of the constructors, for example
 * <pre>
 *   new XTags(XTags.cATTRIBUTE)                  -- [ATTRIBUTE]
 *   new XTags(XTags.cLIST)                       -- [LIST] SEQUENCE OF ...
 *   new XTags(XTags.cUNTAGGED)                   -- [UNTAGGED]
 *   new XTags(0, null, ns)                       -- [NAMESPACE AS "urn:..." PREFIX "p"]
 *   new XTags(XTags.cNAME, "Rec", null)          -- [NAME AS "Rec"]
 * </pre>
 * where <code>ns</code> is the one {@linkplain XNamespace} object of that namespace, which the
 * {@linkplain XERInfo} of the project lists. The flags of a SEQUENCE, SET or CHOICE also tell
 * what its components need of the decoder ({@link #cHAS_ATTRIBUTES}, {@link #cHAS_ANY_ATTRIBUTES},
 * {@link #cCONTAINS_USE_QNAME}).
 */
public class XTags {

    /** ATTRIBUTE: the value is encoded as an attribute of the enclosing element. */
    public static final int cATTRIBUTE = 0x00000001;
    /** BASE64: the value is encoded in base64. */
    public static final int cBASE64 = 0x00000002;
    /** EMBED-VALUES: the first component holds the text between the elements. */
    public static final int cEMBED_VALUES = 0x00000004;
    /** ANY-ATTRIBUTES: the component holds attributes of any name. */
    public static final int cANY_ATTRIBUTES = 0x00000008;
    /** ANY-ELEMENT: the value is a whole element of any name. */
    public static final int cANY_ELEMENT = 0x00000010;
    /** LIST: the elements of the SEQUENCE OF are encoded as a list separated by white space. */
    public static final int cLIST = 0x00000020;
    /** NAME: the element has the name given, or none when the name given is <code>null</code>. */
    public static final int cNAME = 0x00000040;
    /** TEXT: the value is encoded as text instead of an empty element. */
    public static final int cTEXT = 0x00000080;
    /** UNTAGGED: the value has no element of its own. */
    public static final int cUNTAGGED = 0x00000100;
    /** USE-NIL: the last OPTIONAL component, when absent, is signalled by the nil attribute. */
    public static final int cUSE_NIL = 0x00000200;
    /** USE-NUMBER: the ENUMERATED value is encoded as its number. */
    public static final int cUSE_NUMBER = 0x00000400;
    /** USE-ORDER: the second component (the first without EMBED-VALUES) holds the order. */
    public static final int cUSE_ORDER = 0x00000800;
    /** USE-QNAME: the SEQUENCE of a URI and a name is encoded as a qualified name. */
    public static final int cUSE_QNAME = 0x00001000;
    /** USE-TYPE: the alternative of the CHOICE is named by the type attribute. */
    public static final int cUSE_TYPE = 0x00002000;
    /** USE-UNION: the alternative of the CHOICE is told from its text. */
    public static final int cUSE_UNION = 0x00004000;
    /** WHITESPACE REPLACE: tabs and line ends of the text read as spaces. */
    public static final int cWHITESPACE_REPLACE = 0x00008000;
    /** WHITESPACE COLLAPSE: the text is also trimmed and its runs of spaces read as one. */
    public static final int cWHITESPACE_COLLAPSE = 0x00010000;
    /** The type is in a module with MODIFIED-ENCODINGS. */
    public static final int cMODIFIED_ENCODINGS = 0x00020000;
    /** The escape elements of control characters stand in the ASN.1 namespace. */
    public static final int cNAMESPACE_ALL = 0x00040000;
    /** The SEQUENCE or SET has components encoded as attributes. */
    public static final int cHAS_ATTRIBUTES = 0x00080000;
    /** The SEQUENCE or SET has an ANY-ATTRIBUTES component. */
    public static final int cHAS_ANY_ATTRIBUTES = 0x00100000;
    /** The USE-UNION CHOICE has a USE-QNAME alternative. */
    public static final int cCONTAINS_USE_QNAME = 0x00200000;
    /** No alternative of the USE-UNION CHOICE needs the type attribute. */
    public static final int cSAFE_UNION = 0x00400000;

    protected int mFlags;
    protected String mName;
    protected XNamespace mNamespace;
    protected XTagsProperties mProperties;

    /**
     * Creates a new instance without name, namespace or properties.
     *
     * @param flags the instructions: an OR of the <code>c...</code> constants.
     */
    public XTags(int flags) {
        this(flags, null, null, null);
    }

    /**
     * Creates a new instance with a name and a namespace.
     *
     * @param flags     the instructions: an OR of the <code>c...</code> constants.
     * @param name      the name of the element (or attribute); <code>null</code> for the name
     *                  the type or component has in ASN.1.
     * @param namespace the namespace of the name (NAMESPACE), or <code>null</code> for none.
     */
    public XTags(int flags, String name, XNamespace namespace) {
        this(flags, name, namespace, null);
    }

    /**
     * Creates a new instance with a name, a namespace and properties.
     *
     * @param flags      the instructions: an OR of the <code>c...</code> constants.
     * @param name       the name of the element (or attribute), or <code>null</code>.
     * @param namespace  the namespace of the name, or <code>null</code>.
     * @param properties the values of the instructions that carry one, or <code>null</code>.
     */
    public XTags(int flags, String name, XNamespace namespace, XTagsProperties properties) {
        mFlags = flags;
        mName = name;
        mNamespace = namespace;
        mProperties = properties;
    }

    private boolean is(int flag) {
        return (mFlags & flag) != 0;
    }

    public boolean isAttribute() {
        return is(cATTRIBUTE);
    }

    public boolean isBase64() {
        return is(cBASE64);
    }

    public boolean isEmbedValues() {
        return is(cEMBED_VALUES);
    }

    public boolean isAnyAttributes() {
        return is(cANY_ATTRIBUTES);
    }

    public boolean isAnyElement() {
        return is(cANY_ELEMENT);
    }

    public boolean isList() {
        return is(cLIST);
    }

    public boolean isText() {
        return is(cTEXT);
    }

    public boolean isUntagged() {
        return is(cUNTAGGED);
    }

    public boolean isUseNil() {
        return is(cUSE_NIL);
    }

    public boolean isUseNumber() {
        return is(cUSE_NUMBER);
    }

    public boolean isUseOrder() {
        return is(cUSE_ORDER);
    }

    public boolean isUseQname() {
        return is(cUSE_QNAME);
    }

    public boolean isUseType() {
        return is(cUSE_TYPE);
    }

    public boolean isUseUnion() {
        return is(cUSE_UNION);
    }

    public boolean isWhitespaceReplace() {
        return is(cWHITESPACE_REPLACE);
    }

    public boolean isWhitespaceCollapse() {
        return is(cWHITESPACE_COLLAPSE);
    }

    public boolean isModifiedEncodings() {
        return is(cMODIFIED_ENCODINGS);
    }

    public boolean isNamespaceAll() {
        return is(cNAMESPACE_ALL);
    }

    public boolean hasAttributes() {
        return is(cHAS_ATTRIBUTES);
    }

    public boolean hasAnyAttributes() {
        return is(cHAS_ANY_ATTRIBUTES);
    }

    public boolean isSafeUnion() {
        return is(cSAFE_UNION);
    }

    /**
     * Tells whether the type is a qualified name or a union with such an alternative, whose
     * namespace the encoder must declare before it starts an attribute holding the value.
     *
     * @return <code>true</code> for USE-QNAME or a union with a USE-QNAME alternative.
     */
    public boolean containsUseQname() {
        return is(cUSE_QNAME | cCONTAINS_USE_QNAME);
    }

    /**
     * Tells whether the element of the type has a name of its own.
     *
     * @return <code>true</code> if a name (possibly <code>null</code>, for no element) is given.
     */
    public boolean hasName() {
        return mName != null || is(cNAME);
    }

    /**
     * Returns the name of the element (or attribute).
     *
     * @return the name, or <code>null</code>.
     */
    public String getName() {
        return mName;
    }

    /**
     * Tells whether the name of the element (or attribute) is in a namespace.
     *
     * @return <code>true</code> if a namespace is given.
     */
    public boolean isQualified() {
        return mNamespace != null;
    }

    /**
     * Returns the namespace of the name.
     *
     * @return the namespace, or <code>null</code>.
     */
    public XNamespace getNamespace() {
        return mNamespace;
    }

    /**
     * Returns the values of the instructions that carry one.
     *
     * @return the properties, or <code>null</code>.
     */
    public XTagsProperties getProperties() {
        return mProperties;
    }

    public boolean isDefaultForEmpty() {
        return mProperties != null && mProperties.getDefaultValue() != null;
    }

    public boolean hasNamelist() {
        return mProperties != null && mProperties.getXMLNames() != null;
    }

    public boolean isPIOrComment() {
        return mProperties != null && mProperties.getPiORComment() != null;
    }
}
