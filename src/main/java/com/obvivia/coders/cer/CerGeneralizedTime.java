package com.obvivia.coders.cer;

import com.obvivia.coders.der.DerGeneralizedTime;

/**
 * CER coder for <code>GeneralizedTime</code> values: the canonical form of X.690 11.7, shared
 * with DER (UTC with "Z"), written forwards.
 */
public class CerGeneralizedTime extends DerGeneralizedTime {
   public static CerGeneralizedTime c_primitive = new CerGeneralizedTime();

   protected CerGeneralizedTime() {
   }
}
