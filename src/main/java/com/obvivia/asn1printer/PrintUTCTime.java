package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.UTCTime;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeValueException;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints UTCTime, {@link AbstractData}, values as
 * their quoted string, <code>"240315103000Z"</code>.
 */
class PrintUTCTime extends DataPrinterPrimitive {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  void print(DataPrinter printer, AbstractData data, TypeInfo typeInfo, PrintWriter out)
    throws DataPrinterException
  {
    try {
      String value = format(data);
      out.print('"');
      out.print(value);
      out.print('"');
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Formats a time value.
   *
   * @param data The value.
   * @return The string of the value.
   * @exception BadTimeValueException Thrown if a component of the value cannot be written.
   */
  String format(AbstractData data) throws BadTimeValueException {
    return ASN1TimeFormat.formatUTCTime((UTCTime)data);
  }

  /**
   * Single instance of this class that will be used for all UTCTime values.
   */
  static DataPrinterPrimitive c_primitive = new PrintUTCTime();
}
