package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OctetString;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.HexTool;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints OCTET STRING, {@link AbstractData}, values
 * as an hstring, <code>'0A1B'H</code>, cut at the truncation limit of the printer.
 */
final class PrintOctetString extends DataPrinterPrimitive {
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
      byte[] value = ((OctetString)data).byteArrayValue();
      if (printOctets(printer, new ByteArrayInputStream(value), value.length, out))
        out.print(" -- truncated --");
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Prints octets as an hstring. When the truncation limit of the printer is greater than zero
   * and the octets are more, only as many octets as the limit are read and printed.
   *
   * @param printer The printer.
   * @param in The octets.
   * @param length The number of octets.
   * @param out The output destination.
   * @return True if the octets were cut at the truncation limit.
   * @exception IOException Thrown if the octets cannot be read, or fewer than length are there.
   */
  static boolean printOctets(DataPrinter printer, InputStream in, long length, PrintWriter out)
    throws IOException
  {
    int limit = printer.getTruncationLimit();
    boolean truncated = limit > 0 && length > limit;
    if (truncated)
      length = limit;
    out.print('\'');
    try {
      for (long i = 0; i < length; i++) {
        int octet = in.read();
        if (octet < 0)
          throw new EOFException();
        out.print(HexTool.hexDigit(octet >> 4));
        out.print(HexTool.hexDigit(octet & 0x0f));
      }
    }
    finally {
      // The literal is closed even if reading fails partway.
      out.print("'H");
    }
    return truncated;
  }

  /**
   * Single instance of this class that will be used for all OCTET STRING values.
   */
  static DataPrinterPrimitive c_primitive = new PrintOctetString();
}
