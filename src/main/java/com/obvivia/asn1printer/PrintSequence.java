package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints SEQUENCE and SET,
 * {@link AbstractCollection}, values: the components present, each as its name and value on a
 * line of its own, between braces.
 */
final class PrintSequence extends DataPrinterPrimitive {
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
      AbstractCollection collection = (AbstractCollection)data;
      Fields fields = ((CollectionInfo)typeInfo).getFields();
      int numFields = fields.count();
      int numPrinted = 0;
      out.print('{');
      // Indentation raised here is lowered in the finally, so it is restored even when a
      // component fails.
      printer.indent();
      try {
        for (int i = 0; i < numFields; i++) {
          FieldInfo fieldInfo = fields.getFieldInfo(i);
          int fieldId = fieldInfo.getFieldId();
          if (fieldInfo.isRemoved())
            continue;
          // An absent OPTIONAL, DEFAULT or extension component is left out; an absent
          // mandatory one is printed, so that its error shows in its place.
          if ((fieldInfo.isOptional() || fieldInfo.isExtension())
              && !collection.componentIsPresent(fieldId))
            continue;
          if (numPrinted++ > 0)
            out.print(',');
          printer.newLine(out);
          out.print(fieldInfo.getFieldName());
          out.print(' ');
          printer.printType(collection.getComponent(fieldId), fieldInfo.getTypeInfo(),
                            fieldInfo, i, out);
        }
      }
      finally {
        printer.undent();
        // A value with no component prints as "{}".
        if (numPrinted > 0)
          printer.newLine(out);
        out.print('}');
      }
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all SEQUENCE and SET values.
   */
  static DataPrinterPrimitive c_primitive = new PrintSequence();
}
