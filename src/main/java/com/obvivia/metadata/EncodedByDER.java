/*
 * Encoding-rules descriptor whose getCoder creates a new DerCoder on every call, with no lookup
 * through the project. The shared instance is rules.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.der.DerCoder;

public class EncodedByDER extends EncodedBy {
    public static ObjectIdentifier id = new ObjectIdentifier( new byte[]{ 81,2,1 });
    /**
     * Placed after id, so the constructor receives the identifier that is already set rather than
     * null.
     */
    public static EncodedBy rules = new EncodedByDER( id);

    private EncodedByDER(ObjectIdentifier id) {
        super (id);
    }
    
    public GenericCoder getCoder(ASN1Project proj) {
        return (new DerCoder(proj));
    }
    
    public boolean isImplementedByOSS() {
        return(true);
    }
}
