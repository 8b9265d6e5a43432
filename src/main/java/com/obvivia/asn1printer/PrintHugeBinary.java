package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeBinaryString;
import com.obvivia.asn1.HugeBitString;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints HugeBitString and HugeOctetString,
 * {@link HugeBinaryString}, values from their storage: the bits as a bstring,
 * <code>'10100000 1'B</code>, the octets as an hstring, <code>'0A1B'H</code>, cut at the
 * truncation limit of the printer. Only the part printed is read.
 */
final class PrintHugeBinary extends DataPrinterPrimitive {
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
      ByteStorage storage = ((HugeBinaryString)data).byteStorageValue();
      // A value without storage is empty.
      InputStream in = (storage == null) ? new ByteArrayInputStream(new byte[0])
                                         : storage.getReader();
      boolean truncated;
      try {
        if (data instanceof HugeBitString)
          truncated = printBits(printer, in, ((HugeBitString)data).getSize(), out);
        else
          truncated = PrintOctetString.printOctets(printer, in,
                                                   (storage == null) ? 0 : storage.getSize(), out);
      }
      finally {
        in.close();
      }
      if (truncated)
        out.print(" -- truncated --");
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Prints bits as a bstring, grouped by eight. When the truncation limit of the printer is
   * greater than zero and the bits are more, only as many bits as the limit are printed.
   *
   * @param printer The printer.
   * @param in The octets that hold the bits, the first bit in the high bit of the first octet.
   * @param size The number of bits.
   * @param out The output destination.
   * @return True if the bits were cut at the truncation limit.
   * @exception IOException Thrown if the octets cannot be read, or too few are there.
   */
  static boolean printBits(DataPrinter printer, InputStream in, int size, PrintWriter out)
    throws IOException
  {
    int limit = printer.getTruncationLimit();
    boolean truncated = limit > 0 && size > limit;
    if (truncated)
      size = limit;
    out.print('\'');
    try {
      int octet = 0;
      for (int i = 0; i < size; i++) {
        // A new octet is read at every eighth bit, where a new group begins.
        if (i % 8 == 0) {
          if (i > 0)
            out.print(' ');
          octet = in.read();
          if (octet < 0)
            throw new EOFException();
        }
        out.print((octet & (0x80 >> (i % 8))) != 0 ? '1' : '0');
      }
    }
    finally {
      out.print("'B");
    }
    return truncated;
  }

  /**
   * Single instance of this class that will be used for all HugeBitString and HugeOctetString
   * values.
   */
  static DataPrinterPrimitive c_primitive = new PrintHugeBinary();
}
