package com.obvivia.asn1printer;

/**
 * A {@link DataPrinterPrimitive primitive} that prints BMPString, UniversalString and the
 * UTF8String values held as characters (UTF8String16, UTF8String32), as {@link PrintString16}
 * prints a string; a character beyond the 16-bit range is printed as a quadruple.
 */
final class PrintBMPString extends PrintString16 {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  /**
   * Single instance of this class that will be used for all BMPString, UniversalString and
   * UTF8String values held as characters.
   */
  static DataPrinterPrimitive c_primitive = new PrintBMPString();
}
