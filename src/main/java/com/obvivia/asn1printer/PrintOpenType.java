/*
 * Prints an open type value. When a decoded value exists, it is printed through printer.printType
 * with that value's own type info, no field info and index -1. It is prefixed by its ASN.1 type
 * name unless it is a DeferredComponent. Otherwise the raw encoding is dumped as uppercase hex
 * inside an ASN.1 comment, capped by the printer's truncation limit. The deferred test and the
 * encoded dump are protected hooks that a subclass can replace.
 */
package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractOpenType;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.asn1.OpenType;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints OpenType, {@link AbstractOpenType}, values.
 */
class PrintOpenType extends DataPrinterPrimitive {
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
      AbstractOpenType openType = (AbstractOpenType)data;
      AbstractData value = openType.getDecodedValue();
      if (value != null) {
        typeInfo = value.getTypeInfo();
        if (!isDeferredComponent(openType)) {
          out.print(typeInfo.getASN1TypeName());
          out.print(" : ");
        }
        printer.printType(value, typeInfo, null, -1, out);
      }
      else
        printEncoded(openType, printer, out);
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }
  
  protected boolean isDeferredComponent(AbstractOpenType openType) {
    return openType instanceof DeferredComponent;
  }
  
  protected void printEncoded(
    AbstractOpenType openType,
    DataPrinter printer,
    PrintWriter out
  )
  {
    // A null encoding is treated as length 0 and prints an empty hex string.
    byte[] bytes = ((OpenType)openType).getEncodedValue();
    int length = bytes == null ? 0 : bytes.length;
    int limit = printer.getTruncationLimit();
    boolean truncated = false;
    // A limit of 0 or less disables truncation; with limit 4 and 10 bytes, only 4 bytes (8 hex
    // digits) are printed, followed by the marker.
    if (limit > 0 && length > limit) {
      truncated = true;
      length = limit;
    }
    out.print("-- OCTET STRING : '");
    try {
      for (int i = 0; i < length; i++) {
        // The byte is sign-extended, so each nibble is masked: 0xA5 is -91, -91 >> 4 is -6, and -6
        // & 0x0f is 10, giving 'A' and then '5'.
        int b = bytes[i];
        int nibble = (b >> 4) & 0x0f;
        out.print(Character.toUpperCase(Character.forDigit(nibble, 16)));
        nibble = b & 0x0f;
        out.print(Character.toUpperCase(Character.forDigit(nibble, 16)));
      }
    }
    finally {
      // The closing quote and comment end are written even if the loop fails.
      out.print("'H --");
    }
    if (truncated)
      out.print(" -- truncated --");
  }
  
  /**
   * Single instance of this class that will be used for all OpenType values.
   */
  static DataPrinterPrimitive c_primitive = new PrintOpenType();
}
