package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeDeferredComponent;
import com.obvivia.asn1.HugeOpenType;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

/**
 * A {@link DataPrinterPrimitive primitive} that prints HugeOpenType and HugeDeferredComponent,
 * {@link AbstractOpenType}, values as {@link PrintOpenType} prints open types; an encoding that
 * was not decoded is read from the storage of the value.
 */
final class PrintHugeOpenType extends PrintOpenType {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  protected boolean isDeferredComponent(AbstractOpenType openType) {
    return openType instanceof HugeDeferredComponent;
  }

  /**
   * Prints the encoding as a comment, <code>-- OCTET STRING : '0A1B'H --</code>, cut at the
   * truncation limit of the printer. An I/O error of the storage leaves as an unchecked
   * exception, which {@link PrintOpenType} reports as the error of the value.
   */
  protected void printEncoded(
    AbstractOpenType openType,
    DataPrinter printer,
    PrintWriter out
  )
  {
    ByteStorage storage = ((HugeOpenType)openType).getEncodedValue();
    boolean truncated = false;
    out.print("-- OCTET STRING : ");
    try {
      // No storage prints as ''H.
      InputStream in = openType.getEncodedValueAsStream();
      try {
        truncated = PrintOctetString.printOctets(printer, in,
                                                 (storage == null) ? 0 : storage.getSize(), out);
      }
      finally {
        if (in != null)
          in.close();
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    out.print(" --");
    if (truncated)
      out.print(" -- truncated --");
  }

  /**
   * Single instance of this class that will be used for all HugeOpenType and
   * HugeDeferredComponent values.
   */
  static DataPrinterPrimitive c_primitive = new PrintHugeOpenType();
}
