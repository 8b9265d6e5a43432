package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.UTF8String;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.UTF8Reader;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * A {@link DataPrinterPrimitive primitive} that prints UTF8String, {@link AbstractData}, values,
 * which hold their UTF-8 octets one a char: the octets are decoded into characters, which are
 * printed as {@link PrintString16} prints a string.
 */
final class PrintUTF8String extends PrintString16 {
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
      String octets = ((UTF8String)data).stringValue();
      int[] chars = new int[octets.length()];
      int count = 0;
      // Each character takes as many octets as its leading octet says.
      for (int i = 0, width; i < octets.length(); i += width) {
        width = UTF8Reader.charWidth(octets.charAt(i));
        chars[count++] = UTF8Reader.readChar(octets, i, width);
      }
      printString(printer, new UTF8String32(Arrays.copyOf(chars, count)), out);
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all UTF8String values.
   */
  static DataPrinterPrimitive c_primitive = new PrintUTF8String();
}
