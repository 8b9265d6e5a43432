package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeContainer;
import com.obvivia.asn1.ObjectReader;
import com.obvivia.asn1.ObjectStorage;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints HugeSequenceOf and HugeSetOf,
 * {@link HugeContainer}, values: the elements, read one by one from the storage of the value,
 * each on a line of its own between braces, as {@link PrintSequenceOf} prints them.
 */
final class PrintHugeContainer extends DataPrinterPrimitive {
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
      HugeContainer container = (HugeContainer)data;
      ContainerInfo containerInfo = (ContainerInfo)typeInfo;
      typeInfo = containerInfo.getElementType();
      String elementName = containerInfo.getElementName();
      ObjectStorage storage = container.objectStorageValue();
      // A value without storage has no element (its size is 0).
      int numElements = container.getSize();
      ObjectReader in = (numElements > 0) ? storage.getReader() : null;
      int truncationLimit = printer.getTruncationLimit();
      boolean truncated = truncationLimit > 0 && numElements > truncationLimit;
      int numPrinted = truncated ? truncationLimit : numElements;
      out.print('{');
      printer.indent();
      try {
        for (int i = 0; i < numPrinted; i++) {
          if (i > 0)
            out.print(',');
          printer.newLine(out);
          if (elementName != null)
            out.print(elementName + " ");
          printer.printType((AbstractData)in.readObject(), typeInfo, null, i, out);
        }
      }
      finally {
        printer.undent();
        if (numElements > 0) {
          printer.newLine(out);
          in.close();
        }
        out.print('}');
      }
      if (truncated)
        out.print(" -- truncated --");
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all HugeSequenceOf and HugeSetOf values.
   */
  static DataPrinterPrimitive c_primitive = new PrintHugeContainer();
}
