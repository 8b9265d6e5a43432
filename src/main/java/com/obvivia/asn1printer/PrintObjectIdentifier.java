package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractObjectIdentifier;
import com.obvivia.asn1.RelativeObjectIdentifier;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1ObjidFormat;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints OBJECT IDENTIFIER and RELATIVE-OID,
 * {@link AbstractData}, values as their components between braces, <code>{ 1 2 840 }</code>.
 */
final class PrintObjectIdentifier extends DataPrinterPrimitive {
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
      // The first subidentifier of an OBJECT IDENTIFIER holds its first two components; those of
      // a RELATIVE-OID are the components themselves.
      out.print(ASN1ObjidFormat.formatOID(
        ((AbstractObjectIdentifier)data).byteArrayValue(),
        data instanceof RelativeObjectIdentifier,
        false));
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }

  /**
   * Single instance of this class that will be used for all OBJECT IDENTIFIER and RELATIVE-OID
   * values.
   */
  static DataPrinterPrimitive c_primitive = new PrintObjectIdentifier();
}
