/*
 * Writes and reads an arbitrarily large INTEGER in XER as plain decimal text, converting through
 * BigInteger in both directions.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.math.BigInteger;

class XerHugeInteger extends XerPrimitive
{
  static XerHugeInteger c_primitive = new XerHugeInteger();

  protected XerHugeInteger()
  {
  }

  public void encode
  (XerCoder coder, AbstractData data, TypeInfo typeInfo, XerWriter out)
       throws EncoderException, IOException
  {
    // BigInteger.toString gives base-10 digits with a leading minus sign only for negative values,
    // for example -98765432109876543210.
    String value = ((HugeInteger)data).bigIntegerValue().toString();
    if (coder.tracingEnabled()) {
      coder.trace(new XerTraceContents(value));
    }
    out.write(value);
  }

  public AbstractData decode
  (XerCoder coder, AbstractData data, TypeInfo typeInfo, XerReader in)
       throws DecoderException, IOException
  {
    HugeInteger collData = (HugeInteger) data;
    java.lang.String str  = coder.getString(in);
    try {
      // Text that BigInteger cannot parse in base 10 is reported as _xml_invalid_num, together
      // with the text that was read.
      collData.setValue(new BigInteger(str));
    }
    catch(NumberFormatException e) {
      throw new DecoderException(ExceptionDescriptor._xml_invalid_num,
                                 null,
                                 str);
    }
    // The trace is written only after the value has parsed, so a failed decode leaves no trace
    // entry.
    if (coder.tracingEnabled()) {
      coder.trace(new XerTraceContents(str));
    }
    return collData;
  }
}
