package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.IA5String;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints character string,
 * {@link AbstractString}, values held as characters: a cstring, <code>"abc"</code>, or, when
 * the value holds characters that cannot be printed, a character string list (X.680) in which
 * each such character is a quadruple, <code>{ "ab", {0, 0, 0, 7}, "c" }</code>, or in an
 * IA5String a tuple, <code>{ "ab", {0, 7}, "c" }</code>. The value is cut
 * at the truncation limit of the printer, counted in characters.
 */
class PrintString16 extends PrintString {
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
      printString(printer, (AbstractString)data, out);
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Prints the characters of a string value, followed by a comment when they are cut at the
   * truncation limit.
   *
   * @param printer The printer.
   * @param s The string value.
   * @param out The output destination.
   * @exception IOException Thrown if a write error occurs.
   */
  final void printString(DataPrinter printer, AbstractString s, PrintWriter out)
    throws IOException
  {
    int size = s.getSize();
    int limit = printer.getTruncationLimit();
    boolean truncated = limit > 0 && size > limit;
    if (truncated)
      size = limit;
    int i = 0;
    while (i < size && isPrintable(s.getChar(i)))
      i++;
    if (i == size)
      printCstring(s, out, 0, size);
    else {
      out.print("{ ");
      // Each run of printable characters is one cstring of the list.
      for (i = 0; i < size; ) {
        if (i > 0)
          out.print(", ");
        int start = i;
        while (i < size && isPrintable(s.getChar(i)))
          i++;
        if (i > start)
          printCstring(s, out, start, i - start);
        else if (s instanceof IA5String)
          printTuple(s.getChar(i++), out);
        else
          printQuadruple(s.getChar(i++), out);
      }
      out.print(" }");
    }
    if (truncated)
      out.print(" -- truncated --");
  }

  /**
   * Single instance of this class that will be used for all restricted character string values
   * held as characters.
   */
  static DataPrinterPrimitive c_primitive = new PrintString16();
}
