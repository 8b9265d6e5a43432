package com.obvivia.coders.der;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.HugeSetOf;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.Sequence;
import com.obvivia.asn1.Set;
import com.obvivia.asn1.SetOf;
import com.obvivia.asn1.UTCTime;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.CanonicalISO8601String;

/**
 * Implementation of the Distinguished Encoding Rules (DER). The encoding method
 * provides the same transfer syntax for the same data value, using definite-length encoding.
 *
 */
public class DerCoder extends BerCoder {

   /**
    * Default constructor
    */
   public DerCoder () {}
   
   /**
    * Constructor that takes an ASN1Project argument.
    *
    * @param project   The ASN1Project object.
    */   
   public DerCoder (ASN1Project project) {
      super(project);
   }

   /**
    * Constructor that takes 4 arguments.
    *
    * @param project          The ASN1Project.
    * @param rtFlags1         Run-time flags 1.
    * @param rtFlags2         Run-time flags 2.
    * @param rtFlags3         Run-time flags 3.
    */   
   protected DerCoder (ASN1Project project, int rtFlags1, int rtFlags2, int rtFlags3) {
      super(project, rtFlags1, rtFlags2, rtFlags3);
   }

   /**
    * Only the typed overloads below are expected to be called; reaching this one raises
    * InternalError.
    */
   protected @Override Object getPrimitive(AbstractData value) {
      throw new InternalError("This call should not be used!!!");
   }

   protected Object getPrimitive(BitString value) {
      return DerBitString.c_primitive;
   }

   protected Object getPrimitive(Sequence value) {
      return DerSequence.c_primitive;
   }

   protected Object getPrimitive(Set value) {
      return DerSet.c_primitive;
   }

   protected Object getPrimitive(SetOf value) {
      return DerSetOf.c_primitive;
   }

   protected Object getPrimitive(HugeSetOf value) {
      return DerSetOf.c_primitive;
   }

   protected Object getPrimitive(GeneralizedTime value) {
      return DerGeneralizedTime.c_primitive;
   }

   protected Object getPrimitive(UTCTime value) {
      return DerUTCTime.c_primitive;
   }

   protected Object getPrimitive(ISO8601String value) {
      return CanonicalISO8601String.c_primitive;
   }

   /**
    * Only variant 0 is accepted.
    */
   protected boolean isValidVariant(int variant) {
      return variant == 0; 
   }
   
   /**
    * DER always uses definite-length encoding.
    */
   protected boolean usingDefiniteLength() {
      return true;
   }

   
   public @Override String toString()
   { return "Distinguished Encoding Rules (DER) Coder"; }

   public com.obvivia.asn1.EncodingRules getEncodingRules()
   { return com.obvivia.metadata.EncodedByDER.rules; }

   /** The times keep their canonical forms (X.690 11.7, 11.8): no compatibility flag applies. */
   protected @Override int validCompatibilityOptions()
   { return 0; }
   
   // Shell sort with Fibonacci gaps; orders both arrays by decreasing id.
   void sortComponents(int[] order, int[] ids, int n) {
      // Builds the largest gap from consecutive Fibonacci-like terms whose successor exceeds n;
      // e.g. n = 10 ends with gap 8, next 13.
      int gap = 1;
      int next;
      for (next = 2; next <= n; next += gap) {
         gap += next;
      }
      // Steps back down the sequence: n = 10 gives passes with gaps 3 and 1, then stops at 0. With
      // n = 1 there is no pass.
      while ((gap -= next -= gap) != 0) {
         for (int i = gap; i < n; ++i) {
            int j = i;
            int ndx = order[i];
            int id = ids[j];
            int k;
            do {
               k = j;
               // Shifts while the entry gap positions back has a smaller id; an equal or larger id
               // stops, leaving larger ids first.
               if (j < gap || ids[j -= gap] >= id) {
                  break;
               }
               order[k] = order[j];
               ids[k] = ids[j];
            } while (true);
            // Writes back only when the entry moved.
            if (k != i) {
               order[k] = ndx;
               ids[k] = id;
            }
         }
      }
   }
}
