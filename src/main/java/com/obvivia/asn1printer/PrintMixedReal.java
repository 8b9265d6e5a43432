package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints MixedReal, {@link AbstractData}, values.
 * A MixedReal that holds a value selects the primitive of the Real or DecimalReal it holds, so
 * this one is reached by a MixedReal that holds none: it is printed through its decimal form,
 * whose absence is reported as the error of the value.
 */
final class PrintMixedReal extends DataPrinterPrimitive {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  void print(DataPrinter printer, AbstractData data, TypeInfo typeInfo, PrintWriter out)
    throws DataPrinterException
  {
    PrintDecimalReal.getInstance().print(printer, data, typeInfo, out);
  }

  /**
   * Single instance of this class that will be used for all MixedReal values.
   */
  static DataPrinterPrimitive c_primitive = new PrintMixedReal();
}
