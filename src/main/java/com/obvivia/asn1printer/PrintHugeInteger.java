package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints HugeInteger, {@link AbstractData}, values
 * as their decimal number.
 */
final class PrintHugeInteger extends DataPrinterPrimitive {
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
      out.print(((HugeInteger)data).bigIntegerValue().toString());
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all HugeInteger values.
   */
  static DataPrinterPrimitive c_primitive = new PrintHugeInteger();
}
