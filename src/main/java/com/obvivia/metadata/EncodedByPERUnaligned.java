/*
 * Encoding-rules descriptor that creates a new PER coder on each getCoder call, set to the
 * unaligned variant. Its identification comes from the static id field rather than from the value
 * stored by the constructor.
 */
package com.obvivia.metadata;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.Coder;
import com.obvivia.coders.per.PerCoder;

public class EncodedByPERUnaligned extends EncodedBy {
    public static ObjectIdentifier id = new ObjectIdentifier( new byte[]{ 81,3,0,1 });
    /**
     * Built after id is set, so the object passed to the constructor and the one getIdentification
     * returns start out the same.
     */
    public static EncodedBy rules = new EncodedByPERUnaligned( id);

    private EncodedByPERUnaligned(ObjectIdentifier id) {
        super (id);
    }
    
   /**
    * Reads the public static field on each call, so this returns whatever that field currently
    * holds.
    */
   public ObjectIdentifier getIdentification() {
        return id;
    }

    public GenericCoder getCoder(ASN1Project proj) {
        Coder perCoder = new PerCoder(proj);
        // The variant distinguishes this coder from the aligned PER coder (PER_ALIGNED).
        perCoder.setVariant(PerCoder.PER_UNALIGNED);
        return (perCoder);
    }
    
    public boolean isImplementedByOSS() {
        return(true);
    }
}
