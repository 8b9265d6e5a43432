/*
 * Encodes and decodes GeneralizedTime under DER by reusing the BER coder with two changes: text is
 * parsed by the canonical GeneralizedTime parser, and encode refuses a value that is not expressed
 * in UTC.
 */
package com.obvivia.coders.der;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerGeneralizedTime;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DER Coder for <code>GeneralizedTime</code> data type.
 */
public class DerGeneralizedTime extends BerGeneralizedTime {
   public static DerGeneralizedTime c_primitive = new DerGeneralizedTime();
   
   protected DerGeneralizedTime() {}
   
   /**
    * Final, so a subclass cannot swap in a looser parse.
    */
   protected final @Override AbstractTime parseTime(String value, AbstractTime retval) throws BadTimeFormatException {
      return (ASN1TimeFormat.parseCanonicalGeneralizedTime(value, (GeneralizedTime)retval));
   }

   @Override
   public long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output)
   throws EncoderException, IOException {
      // The time must be expressed in UTC.
      if (((GeneralizedTime)value).getIsUTCTime() == false) {
         // Thrown before anything is written, so a rejected time leaves the output untouched. UTC
         // values go through the BER encoding unchanged.
         throw new EncoderException(ExceptionDescriptor._bad_der_time, null);
      }
      return (super.encode(coder, value, type, output));
   }

}
