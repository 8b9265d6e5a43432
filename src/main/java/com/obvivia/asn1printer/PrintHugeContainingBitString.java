package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints HugeContainingBitString,
 * {@link AbstractData}, values: the contained value, when it is held decoded, as
 * <code>CONTAINING value</code> (X.680), otherwise the bits from the storage of the value.
 */
final class PrintHugeContainingBitString extends DataPrinterPrimitive {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  void print(DataPrinter printer, AbstractData data, TypeInfo typeInfo, PrintWriter out)
    throws DataPrinterException
  {
    PrintContainingOctetString.printContainer(printer, data, typeInfo, out,
                                              PrintHugeBinary.getInstance());
  }

  /**
   * Single instance of this class that will be used for all HugeContainingBitString values.
   */
  static DataPrinterPrimitive c_primitive = new PrintHugeContainingBitString();
}
