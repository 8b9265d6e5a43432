/*
 * Provides the PER time coder for UTCTime values through the single shared c_primitive instance
 * that getInstance returns. formatTime and parseTime convert between the value and its text
 * through ASN1TimeFormat. A coder compatibility flag decides whether zero seconds are truncated
 * when formatting.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.UTCTime;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

final class PerUTCTime
  extends PerTime
{
  static PerCoderPrimitive getInstance () { return c_primitive; }

  String formatTime (
    AbstractTime t, PerCoder coder) 
    throws BadTimeValueException
  {
    return ASN1TimeFormat.formatUTCTime ((UTCTime)t,
      coder.compatibilityEnabled (PerCoder.COMPAT_TRUNCATE_0_SECONDS_FROM_UTC_TIME));
  }

  AbstractTime parseTime (
    final String str,
    AbstractTime t) 
    throws BadTimeFormatException
  {
    return ASN1TimeFormat.parseUTCTime (str, (UTCTime)t);
  }

  static PerCoderPrimitive c_primitive = new PerUTCTime ();
}
