package com.obvivia.metadata;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.Coder;
import com.obvivia.coders.xer.XerCoder;

/**
 * Metadata structure that represents canonical XER.
 */
public class EncodedByCanonicalXER extends EncodedBy {
    /**
     * Must be initialized before rules, which passes id to the constructor.
     */
    public static ObjectIdentifier id = new ObjectIdentifier(new byte[] { 81, 5, 1});
    public static EncodedBy rules = new EncodedByCanonicalXER( id);

    private EncodedByCanonicalXER(ObjectIdentifier id) {
        super (id);
    }
    
    public GenericCoder getCoder(ASN1Project proj) {
        Coder xerCoder = new XerCoder(proj);
        // The variant distinguishes this coder from the basic XER coder (cBASIC_XER).
        xerCoder.setVariant(XerCoder.cCANONICAL_XER);
        return xerCoder;
    }
    
    public boolean isImplementedByOSS() {
        return(true);
    }
}
