/*
 * Encodes SEQUENCE as BER does, except that a component whose value equals its default is skipped,
 * since DER leaves such components out.
 */
package com.obvivia.coders.der;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.coders.ber.BerSequence;
import com.obvivia.metadata.FieldInfo;

/**
 * DER Coder for <code>SEQUENCE</code> data type.
 */
public class DerSequence extends BerSequence {
   public static DerSequence c_primitive = new DerSequence();

   protected DerSequence() {
   }

   protected boolean needSkipField(AbstractCollection values, FieldInfo fi) {
      if (fieldIsEqualToDefaultValue(values, fi)) {
         return true;
      }
      return false;
   }
}
