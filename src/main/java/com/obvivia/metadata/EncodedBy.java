/*
 * Names a set of encoding rules by object identifier and creates coders for them. The base class
 * resolves the actual rules through the project the first time getCoder is called and delegates
 * coder creation to them. Subclasses instead bind a fixed identifier to a concrete coder.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.EncodingRules;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;

/**
 * Represents the encoding rules used to encode the value of a UTCT or GCT
 * containing type.
 */
public class EncodedBy implements EncodingRules {
    private ObjectIdentifier mId = null;
    private EncodingRules mImplementation = null;

    public EncodedBy(ObjectIdentifier id) {
        mId = id;
    }

    public ObjectIdentifier getIdentification() {
        return (mId);
    }

    public GenericCoder getCoder(ASN1Project proj) {
        if (mImplementation == null) {
            // The resolved rules are cached only when the lookup is non-null. A null result is
            // looked up again on the next call and makes this method return null. Later calls
            // reuse the first project's rules but pass each call's own project to getCoder.
            mImplementation = proj.getEncodingRules(mId);
        }

        return (mImplementation == null) ? null : mImplementation.getCoder(proj);
    }

    public boolean isImplementedByOSS() {
        return (false);
    }
}
