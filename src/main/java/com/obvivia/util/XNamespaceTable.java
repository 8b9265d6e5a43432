package com.obvivia.util;

import com.obvivia.metadata.XNamespace;

import java.util.ArrayList;

/**
 * The set of namespaces an E-XER encoding needs declared, in the order they were first met. The
 * encoder gathers it from the value before anything is written, and the writer declares every
 * entry on the outermost element.
 */
public class XNamespaceTable {

    private ArrayList<XNamespace> mNamespaces = new ArrayList<XNamespace>();

    /**
     * Adds a namespace unless it is <code>null</code> or already in the table.
     *
     * @param namespace the namespace.
     */
    public void add(XNamespace namespace) {
        if (namespace != null && !mNamespaces.contains(namespace)) {
            mNamespaces.add(namespace);
        }
    }

    /**
     * Returns the number of namespaces in the table.
     *
     * @return the number of namespaces.
     */
    public int size() {
        return mNamespaces.size();
    }

    /**
     * Returns the namespaces in the order they were added.
     *
     * @param array an array to fill if it is large enough.
     * @return the namespaces.
     */
    public XNamespace[] toArray(XNamespace[] array) {
        return mNamespaces.toArray(array);
    }
}
