/*
 * Prints a REAL from its decimal string form. Infinities and NaN are spotted by string equality
 * with the decimal text of the DecimalReal constants and printed as keywords, and "-0.0" prints as
 * "-0". Any other string is parsed by NRxReal, checked for mantissa and exponent digits, and
 * printed as "0" or as a "{ mantissa m, base 10, exponent e }" value. Any failure, including the
 * validation exceptions, is caught and passed to printer.reportError.
 */
package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.NRxReal;

import java.io.PrintWriter;

/**
 * A {@link DataPrinterPrimitive primitive} that prints Real, {@link AbstractData}, values
 * given in decimal form.
 */
final class PrintDecimalReal extends DataPrinterPrimitive {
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
      AbstractReal real = (AbstractReal)data;
      String value = real.decimalValue();
      // Matching is by exact text, so a special value counts only if its string equals the
      // constant's decimalValue character for character.
      if (value.equals(DecimalReal.PLUS_INFINITY.decimalValue()))
        out.print("PLUS-INFINITY");
      else if (value.equals(DecimalReal.MINUS_INFINITY.decimalValue()))
        out.print("MINUS-INFINITY");
      else if (value.equals("-0.0"))
        out.print("-0");
      else if (value.equals(DecimalReal.NOT_A_NUMBER.decimalValue()))
        out.print("NOT-A-NUMBER");
      else {
        NRxReal nrx = new NRxReal(value);
        // A string with no digits at all, such as just a sign, is rejected.
        if (!nrx.hasDigits())
          throw new DataPrinterException(ExceptionDescriptor._no_dec_dig, null, null);
        if (nrx.hasExponent()) {
          // An exponent marker with nothing after it is rejected separately from a missing
          // mantissa.
          if (!nrx.hasExpDigits())
            throw new DataPrinterException(ExceptionDescriptor._no_exp_dig, null, null);
        }
        if (nrx.isZero())
          out.print("0");
        else {
          out.print("{");
          try {
            out.print(" mantissa ");
            out.print(nrx.getMantissa());
            out.print(", base 10, exponent ");
            out.print(nrx.getScaledExponent());
          }
          finally {
            // The closing brace is written even if a getter throws, so the braces stay balanced
            // before the error is reported.
            out.print(" }");
          }
        }
      }
    }
    catch (Exception e) {
      printer.reportError(e, null, out);
    }
  }
  
  /**
   * Single instance of this class that will be used for all decimal
   * real values.
   */
  static DataPrinterPrimitive c_primitive = new PrintDecimalReal();
}
