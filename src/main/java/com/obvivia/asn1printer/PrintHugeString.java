package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.HugeRestrictedString;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.metadata.TypeInfo;

import java.io.EOFException;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * A {@link DataPrinterPrimitive primitive} that prints the character string values that reside
 * in storage, {@link HugeRestrictedString}: the characters are read from the storage of the
 * value and printed as {@link PrintString16} prints a string. When the truncation limit of the
 * printer is greater than zero, no more characters are read than are needed to print the value
 * cut at the limit.
 */
final class PrintHugeString extends PrintString16 {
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
      HugeRestrictedString value = (HugeRestrictedString)data;
      CharStorage storage = value.charStorageValue();
      int size = value.getSize();
      int limit = printer.getTruncationLimit();
      // One character past the limit is read, so that printString sees the value is longer.
      if (limit > 0 && size > limit)
        size = limit + 1;
      char[] chars = new char[size];
      if (size > 0) {
        Reader in = storage.getReader();
        try {
          for (int i = 0, n; i < size; i += n) {
            n = in.read(chars, i, size - i);
            if (n < 0)
              throw new EOFException();
          }
        }
        finally {
          in.close();
        }
      }
      printString(printer, new UTF8String16(chars), out);
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all character string values that reside
   * in storage.
   */
  static DataPrinterPrimitive c_primitive = new PrintHugeString();
}
