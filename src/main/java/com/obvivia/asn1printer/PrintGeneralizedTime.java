package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeValueException;

/**
 * A {@link DataPrinterPrimitive primitive} that prints GeneralizedTime, {@link AbstractData},
 * values as their quoted string, <code>"20240315103000.5Z"</code>, as {@link PrintUTCTime}
 * prints a UTCTime.
 */
final class PrintGeneralizedTime extends PrintUTCTime {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  String format(AbstractData data) throws BadTimeValueException {
    return ASN1TimeFormat.formatGeneralizedTime((GeneralizedTime)data);
  }

  /**
   * Single instance of this class that will be used for all GeneralizedTime values.
   */
  static DataPrinterPrimitive c_primitive = new PrintGeneralizedTime();
}
