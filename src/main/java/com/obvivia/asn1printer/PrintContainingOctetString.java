package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.PDUContainer;
import com.obvivia.metadata.ContainingBitStringInfo;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints ContainingOctetString,
 * {@link AbstractData}, values: the contained value, when it is held decoded, as
 * <code>CONTAINING value</code> (X.680), otherwise the octets as an OCTET STRING.
 */
final class PrintContainingOctetString extends DataPrinterPrimitive {
  /**
   * @return A stateless instance of this class
   */
  static DataPrinterPrimitive getInstance() {
    return c_primitive;
  }

  void print(DataPrinter printer, AbstractData data, TypeInfo typeInfo, PrintWriter out)
    throws DataPrinterException
  {
    printContainer(printer, data, typeInfo, out, PrintOctetString.getInstance());
  }

  /**
   * Prints a BIT STRING or OCTET STRING value whose type has a contents constraint: the
   * contained value, when it is held decoded, as <code>CONTAINING value</code>, otherwise the
   * value itself through the primitive of its BIT STRING or OCTET STRING.
   *
   * @param printer The printer.
   * @param data The value, a {@link PDUContainer}.
   * @param typeInfo The type information of the value, a ContainingBitStringInfo or
   *   ContainingOctetStringInfo.
   * @param out The output destination.
   * @param plain The primitive that prints the value when no contained value is held decoded.
   * @exception DataPrinterException Thrown if the value cannot be printed and exceptions are
   *   enabled.
   */
  static void printContainer(
    DataPrinter printer,
    AbstractData data,
    TypeInfo typeInfo,
    PrintWriter out,
    DataPrinterPrimitive plain
  )
    throws DataPrinterException
  {
    try {
      AbstractData value = ((PDUContainer)data).getDecodedValue();
      if (value == null)
        plain.print(printer, data, typeInfo, out);
      else {
        TypeInfo containedType = (typeInfo instanceof ContainingBitStringInfo)
          ? ((ContainingBitStringInfo)typeInfo).getContainedType()
          : ((ContainingOctetStringInfo)typeInfo).getContainedType();
        // Without a contained type in the metadata, the value's own type is used.
        if (containedType == null)
          containedType = value.getTypeInfo();
        out.print("CONTAINING ");
        // -1 and null are passed because the value is neither an indexed element nor a field.
        printer.printType(value, containedType, null, -1, out);
      }
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all ContainingOctetString values.
   */
  static DataPrinterPrimitive c_primitive = new PrintContainingOctetString();
}
