package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints ENUMERATED, {@link AbstractData}, values
 * as the identifier of their enumeration.
 */
final class PrintEnumerated extends DataPrinterPrimitive {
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
      Enumerated value = (Enumerated)data;
      // An enumeration added in a later version of the type has no identifier here.
      if (value.isUnknownEnumerator())
        out.print("-- unknown enumerator --");
      else {
        String name = ((EnumeratedInfo)typeInfo).getEnumerationList()
          .getMemberName(value.longValue());
        if (name == null) {
          throw new DataPrinterException(
            ExceptionDescriptor._not_enumerated,
            null,
            String.valueOf(value.longValue()));
        }
        out.print(name);
      }
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all ENUMERATED values.
   */
  static DataPrinterPrimitive c_primitive = new PrintEnumerated();
}
