/*
 * Prints a CHOICE value as the chosen alternative's field name, " : ", and then that alternative's
 * value, which is handed back to the printer through printType with the field's metadata and its
 * 1-based index. A value flagged as an unknown extension prints a placeholder instead. A bad
 * index, a removed field or any other exception is caught and passed to printer.reportError, so
 * nothing propagates from print.
 */
package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints Choice, {@link AbstractData}, values.
 */
final class PrintChoice extends DataPrinterPrimitive {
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
      Choice choice = (Choice)data;
      Fields fields = ((ChoiceInfo)typeInfo).getFields();
      int numFields = fields.count();
      int index = choice.getChosenFlag();
      if (choice.hasUnknownExtension())
        out.print("-- unknown selection --");
      else {
        // The chosen flag is 1-based: with 3 fields only 1 to 3 pass, and 0 or 4 are rejected.
        if (index < 1 || index > numFields) {
          throw new DataPrinterException(
            ExceptionDescriptor._bad_choice,
            null,
            "index = " + index);
        }
        // Converts to the zero-based field table, so flag 1 selects field 0.
        FieldInfo fieldInfo = fields.getFieldInfo(index - 1);
        if (fieldInfo.isRemoved()) {
          throw new DataPrinterException(
            ExceptionDescriptor._bad_choice,
            null,
            "index = " + index);          
        }
        // Reuses the locals so the nested print works on the alternative's own value and type
        // rather than the CHOICE.
        data = choice.getTrueChosenValue();
        typeInfo = fieldInfo.getTypeInfo();
        out.print(fieldInfo.getFieldName());
        out.print(" : ");
        printer.printType(data, typeInfo, fieldInfo, index, out);
      }
    }
    catch (Exception e) {
      // This also catches the DataPrinterException thrown above, so a bad choice is reported in
      // the output.
      printer.reportError(e, null, out);
    }
  }
  
  /**
   * Single instance of this class that will be used for all Choice values.
   */
  static DataPrinterPrimitive c_primitive = new PrintChoice();
}
