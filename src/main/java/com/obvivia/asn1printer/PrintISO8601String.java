package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ISO8601TimeFormat;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints ISO8601String, {@link AbstractData}, values.
 */
final class PrintISO8601String extends DataPrinterPrimitive {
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
      // The formatted text is wrapped in double quotes. A formatting failure is reported inline
      // through reportError instead of being thrown.
      String value = ISO8601TimeFormat.formatISO8601String((ISO8601String)data);
      out.print('"');
      out.print(value);
      out.print('"');
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }
  
  /**
   * Single instance of this class that will be used for all ISO8601String values.
   */
  static DataPrinterPrimitive c_primitive = new PrintISO8601String();
}
