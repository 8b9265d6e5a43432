/*
 * Encodes and decodes UTCTime under DER by reusing the BER coder. Text is parsed by the canonical
 * UTCTime parser, and encode rejects any value whose minute differential is not zero.
 */
package com.obvivia.coders.der;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.UTCTime;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerUTCTime;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DER Coder for <code>UTCTime</code> data type.
 */
public class DerUTCTime extends BerUTCTime {
   public static DerUTCTime c_primitive = new DerUTCTime();

   protected DerUTCTime() {}
   
   /**
    * Final, so a subclass cannot replace the canonical parse.
    */
   protected final @Override AbstractTime parseTime(String value, AbstractTime retval) throws BadTimeFormatException {
      return (ASN1TimeFormat.parseCanonicalUTCTime(value, (UTCTime)retval));
   }

   @Override
   public long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output)
   throws EncoderException, IOException {
      // The time must have a zero minute differential.
      if (((UTCTime)value).getMinuteDifferential() != 0) {
         // Any nonzero differential, positive or negative, is refused before any octet is written.
         // A zero one goes through the BER encoding.
         throw new EncoderException(ExceptionDescriptor._bad_der_time, null);
      }
      return (super.encode(coder, value, type, output));
   }
}
