package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * The base of the {@link DataPrinter} primitives: each prints the values of one kind of type in
 * ASN.1 value notation (X.680). {@link DataPrinter} answers each <code>getPrimitive</code> with
 * the shared instance (the <code>c_primitive</code>) of the primitive for the data class.
 */
abstract class DataPrinterPrimitive {
  /**
   * Prints a value. A primitive reports its errors through
   * {@link DataPrinter#reportError DataPrinter.reportError}, which writes them into the output as
   * an ASN.1 comment or throws, as the options of the printer say; the components of a value are
   * printed through {@link DataPrinter#printType DataPrinter.printType}.
   *
   * @param printer The printer, which holds the options, the indentation and the truncation limit.
   * @param data The value.
   * @param typeInfo The type information of the value.
   * @param out The output destination.
   * @exception DataPrinterException Thrown if the value cannot be printed and exceptions are
   *   enabled.
   */
  abstract void print(DataPrinter printer, AbstractData data, TypeInfo typeInfo, PrintWriter out)
    throws DataPrinterException;
}
