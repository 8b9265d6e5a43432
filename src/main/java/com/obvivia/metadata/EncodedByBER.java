/*
 * Encoding-rules descriptor whose getCoder creates a new BerCoder on every call instead of looking
 * the rules up in the project. The shared instance is rules.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.ber.BerCoder;

public class EncodedByBER extends EncodedBy {
    public static ObjectIdentifier id = new ObjectIdentifier( new byte[]{ 81,1 });
    /**
     * Declared after id, so id is already set when this constructor runs. In the reverse order the
     * instance would receive null.
     */
    public static EncodedBy rules = new EncodedByBER( id);

    private EncodedByBER(ObjectIdentifier id) {
        super (id);
    }
    
    public GenericCoder getCoder(ASN1Project proj) {
        return (new BerCoder(proj));
    }
    
    public boolean isImplementedByOSS() {
        return(true);
    }
}
