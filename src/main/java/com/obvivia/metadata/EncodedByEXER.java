/*
 * Encoding-rules descriptor whose getCoder creates a new EXerCoder on every call. Unlike the two
 * XER descriptors, it sets no variant on the coder. The shared instance is rules.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.exer.EXerCoder;

/**
 * Metadata description of the Extended XER grammar.
 */
public class EncodedByEXER extends EncodedBy {
    public static ObjectIdentifier id = new ObjectIdentifier(new byte[] { 81, 5, 2});
    /**
     * Static fields are set in textual order, so this must follow id for the constructor to
     * receive a non-null identifier.
     */
    public static EncodedBy rules = new EncodedByEXER( id);

    private EncodedByEXER(ObjectIdentifier id) {
        super (id);
    }
    
    public GenericCoder getCoder(ASN1Project proj) {
        return (new EXerCoder(proj));
    }
    
    public boolean isImplementedByOSS() {
        return(true);
    }
}
