/*
 * Writes a decimal REAL in XER: NOT-A-NUMBER and the two infinities become empty elements,
 * negative zero becomes the text -0, and any other value is written as the text that toCanonicXER
 * makes from its decimal string.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

public class XerDecimalReal extends XerReal
{

  /** 
   * c_primitive: static instance of XerDecimalReal
   */
  public static XerDecimalReal c_primitive
    = new XerDecimalReal();

  protected XerDecimalReal()
  {
  }

  /**
   * Special values are recognised by comparing the decimal text with the text of the matching
   * DecimalReal constant. The test therefore depends on decimalValue producing identical text for
   * equal values.
   */
  public void encode(XerCoder     coder, 
                     AbstractData data, 
                     TypeInfo     typeInfo, 
                     XerWriter    out) 
       throws EncoderException, IOException
  {
    String decimalStr = ((AbstractReal)data).decimalValue();


    // step through various special cases

    if (decimalStr.equals(DecimalReal.NOT_A_NUMBER.decimalValue())) {
      if (coder.tracingEnabled()) {
        coder.trace(new XerTraceContents("NOT-A-NUMBER"));
      }
      out.emptyElement("NOT-A-NUMBER");
    }
    else if (decimalStr.equals("-0.0")) {
      if (coder.tracingEnabled()) {
        coder.trace(new XerTraceContents("-0.0"));
      }
      // Negative zero is written as the two characters -0, not as an element, and it is checked
      // separately from the infinities and NaN.
      out.write('-');
      out.write('0');
    }
    else if (decimalStr.equals(DecimalReal.PLUS_INFINITY.decimalValue())) {
      if (coder.tracingEnabled()) {
        coder.trace(new XerTraceContents("PLUS-INFINITY"));
      }
      out.emptyElement("PLUS-INFINITY");
    }
    else if (decimalStr.equals(DecimalReal.MINUS_INFINITY.decimalValue())) {
      if (coder.tracingEnabled()) {
        coder.trace(new XerTraceContents("MINUS-INFINITY"));
      }
      out.emptyElement("MINUS-INFINITY");
    }
    else {
      if (coder.tracingEnabled()) {
        coder.trace(new XerTraceContents(decimalStr));
      }
      // canonical representation.
      out.write(toCanonicXER(decimalStr));
    }

  }

}
