/*
 * Validates, formats and parses GeneralizedTime values for the EXer coder through one shared
 * instance. Validation checks the millisecond range before the inherited time checks. Formatting
 * and parsing both hand the work to ASN1TimeFormat, after casting the abstract time to
 * GeneralizedTime.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

final class EXerGeneralizedTime extends EXerTime {

   static EXerPrimitive getInstance()
   {
      return c_primitive;
   }

   /**
    * The millisecond must be in 0..999. The base-class time checks run only after this check
    * passes.
    */
   final boolean validateTime(AbstractTime t) throws BadTimeValueException
   {
      // A time of any other class fails here with a ClassCastException.
      GeneralizedTime gt = (GeneralizedTime)t;
      int millisecond = gt.getMillisecond();
      if (millisecond < 0 || millisecond > 999) {
         throw new BadTimeValueException("Millisecond = " + millisecond);
      }
      return super.validateTime(t);
   }

   final String formatTime(AbstractTime t, EXerCoder coder) throws BadTimeValueException
   {
      // Compatibility flag 2: GeneralizedTime values without zero seconds.
      return ASN1TimeFormat.formatGeneralizedTime((GeneralizedTime)t, coder.compatibilityEnabled(2));
   }

   final AbstractTime parseTime(String stringValue, AbstractTime t)
      throws BadTimeFormatException
   {
      // The parsed value is built on the caller's object t, so t must be a GeneralizedTime.
      return ASN1TimeFormat.parseGeneralizedTime(stringValue, (GeneralizedTime)
         t);
   }
   /**
    * Single instance returned by getInstance.
    */
   static EXerPrimitive c_primitive = new EXerGeneralizedTime();
}
