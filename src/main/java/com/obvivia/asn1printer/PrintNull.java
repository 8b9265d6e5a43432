package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints NULL, {@link AbstractData}, values.
 */
final class PrintNull extends DataPrinterPrimitive {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  void print(DataPrinter printer, AbstractData data, TypeInfo typeInfo, PrintWriter out)
    throws DataPrinterException
  {
    // The type has a single value, so nothing of the object is read.
    out.print("NULL");
  }

  /**
   * Single instance of this class that will be used for all NULL values.
   */
  static DataPrinterPrimitive c_primitive = new PrintNull();
}
