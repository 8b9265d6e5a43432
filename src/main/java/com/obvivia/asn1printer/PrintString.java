package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractString;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that can print 
 * {@link AbstractString string values}. This {@link DataPrinterPrimitive primitive} is an 
 * intermediate {@link DataPrinterPrimitive primitive} and is not instantiated by itself.
 */
abstract class PrintString extends DataPrinterPrimitive {

  /**
   * Determines if a character is printable.
   * 
   * @param s The character.
   * @return True if the character is printable, otherwise false.
   */
  final boolean isPrintable(int s) {
    // Negative values and values above 0xffff count as not printable, as do ISO control
    // characters.
    return s >= 0 && s <= 0xffff && !Character.isISOControl((char)s);
  }

  /**
   * Prints a character as a quadruple of its four bytes.
   * 
   * @param s The character.
   * @param out The output destination.
   * @exception IOException Thrown if a write error occurs.
   */
  final void printQuadruple(int s, PrintWriter out) throws IOException {
    // Prints the 32-bit value as four bytes, most significant first. 0x1F600 prints {0, 1, 246,
    // 0}.
    out.print('{');
    out.print((s >>> 24) & 0xff);
    out.print(", ");
    out.print((s >>> 16) & 0xff);
    out.print(", ");
    out.print((s >>> 8) & 0xff);
    out.print(", ");
    out.print(s & 0xff);
    out.print('}');
  }

  /**
   * Prints a character of an IA5String as a tuple (X.680): its column and its row in the table
   * of ISO/IEC 646. TAB prints {0, 9}.
   *
   * @param s The character.
   * @param out The output destination.
   */
  final void printTuple(int s, PrintWriter out) {
    out.print('{');
    out.print(s >>> 4);
    out.print(", ");
    out.print(s & 0xf);
    out.print('}');
  }

  /**
   * Prints a quoted string.
   * 
   * @param s The string value.
   * @param out The output destination.
   * @param index The index of the string where the print should begin.
   * @param length The number of characters to print.
   * @exception IOException Thrown if a write error occurs.
   */
  final void printCstring(AbstractString s, PrintWriter out, int index, int length)
    throws IOException
  {
    // Prints length characters starting at index. The finally closes the quote even if getChar
    // fails.
    out.print('"');
    try {
      for (int i = 0; i < length; i++) {
        int c = s.getChar(index + i);
        printChar(c, out);
      }
    }
    finally {
      out.print('"');
    }
  }

  /**
   * Prints a character, doubling a quotation mark.
   */
  final void printChar(int s, PrintWriter out)
    throws IOException
  {
    char c = (char)s;
    // A quotation mark is written twice, so a"b prints as a""b.
    if (c == '"')
      out.print('"');
    out.print(c);
  }
  
}
