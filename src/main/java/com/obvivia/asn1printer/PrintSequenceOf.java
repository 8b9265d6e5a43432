/*
 * Prints a SEQUENCE OF container as a brace-enclosed, comma-separated list, with each element on
 * its own indented line. Each element is optionally prefixed by the element name and printed
 * through printer.printType with the element type and its zero-based index. A positive truncation
 * limit caps how many elements are printed and appends a marker. The indentation is undone in a
 * finally block, so the printer's indent level stays balanced when an element fails.
 */
package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints SequenceOf, {@link AbstractData}, values.
 */
final class PrintSequenceOf extends DataPrinterPrimitive {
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
      AbstractContainer container = (AbstractContainer)data;
      ContainerInfo containerInfo = (ContainerInfo)typeInfo;
      typeInfo = containerInfo.getElementType();
      String elementName = containerInfo.getElementName();
      int numElements = container.getSize();
      int truncationLimit = printer.getTruncationLimit();
      // With limit 5 and 12 elements only 5 are printed, followed by " -- truncated --"; a limit
      // of 0 prints all 12.
      boolean truncated = truncationLimit > 0 && numElements > truncationLimit;
      int numPrinted = truncated ? truncationLimit : numElements;
      out.print('{');
      printer.indent();
      try {
        for (int i = 0; i < numPrinted; i++) {
          // The comma goes before every element except the first, so no trailing comma appears.
          if (i > 0)
            out.print(',');
          printer.newLine(out);
          if (elementName != null)
            out.print(elementName + " ");
          printer.printType(container.getElement(i), typeInfo, null, i, out);
        }
      }
      finally {
        // Pairs with indent() above, so the closing brace returns to the outer level.
        printer.undent();
        // An empty container prints as "{}" on one line.
        if (numElements > 0)
          printer.newLine(out);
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
   * Single instance of this class that will be used for all SequenceOf values.
   */
  static DataPrinterPrimitive c_primitive = new PrintSequenceOf(); 
}
