package com.obvivia.coders.cer;

import com.obvivia.coders.der.DerSequence;

/**
 * CER coder for <code>SEQUENCE</code> values. As in DER, a component equal to its DEFAULT value
 * is omitted; the components are written in order, forwards, by the BER collection encoder.
 */
public class CerSequence extends DerSequence {
   public static CerSequence c_primitive = new CerSequence();

   protected CerSequence() {
   }
}
