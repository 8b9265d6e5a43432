package com.obvivia.coders.cer;

import com.obvivia.coders.der.DerUTCTime;

/**
 * CER coder for <code>UTCTime</code> values: the canonical form of X.690 11.8, shared with DER
 * (UTC, "Z", seconds present), written forwards.
 */
public class CerUTCTime extends DerUTCTime {
   public static CerUTCTime c_primitive = new CerUTCTime();

   protected CerUTCTime() {
   }
}
