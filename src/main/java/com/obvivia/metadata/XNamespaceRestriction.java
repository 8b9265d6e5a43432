package com.obvivia.metadata;

/**
 * Component of a static metadata hierarchy holding the namespace restriction of an ANY-ELEMENT or
 * ANY-ATTRIBUTES encoding instruction (X.693): the namespaces listed after FROM, which alone are
 * permitted, or after EXCEPT, which alone are excluded. A <code>null</code> entry in the list
 * stands for ABSENT, that is, for names without a namespace.
 */
public class XNamespaceRestriction {

    protected XNamespace[] mNamespaces;
    protected boolean mExcept;

    /**
     * Creates a new instance.
     *
     * @param namespaces the namespaces listed; a <code>null</code> entry stands for ABSENT.
     * @param except     <code>false</code> for a FROM list, <code>true</code> for an EXCEPT list.
     */
    public XNamespaceRestriction(XNamespace[] namespaces, boolean except) {
        mNamespaces = namespaces;
        mExcept = except;
    }

    /**
     * Tells whether a name in the specified namespace is permitted. Namespaces are matched by
     * URI, since the namespace of a wildcard element need not be one of the project.
     *
     * @param namespace the namespace of the name, or <code>null</code> for none.
     * @return <code>true</code> if the name is permitted.
     */
    public boolean isValidNamespace(XNamespace namespace) {
        boolean listed = false;
        int count = (mNamespaces == null) ? 0 : mNamespaces.length;

        for (int i = 0; i < count && !listed; i++) {
            XNamespace ns = mNamespaces[i];
            listed = (ns == null) ? namespace == null
                : namespace != null && ns.getURI().equals(namespace.getURI());
        }
        return listed != mExcept;
    }
}
