/*
 * Coder for CER that is built like the other BER-based coders but does no coding: both encode and
 * decode throw a not-available exception without touching the stream or the value. Only the
 * constructors and toString do anything else.
 */
package com.obvivia.coders.cer;

import com.obvivia.asn1.ASN1Project;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.util.ExceptionDescriptor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Coder for the Canonical Encoding Rules (CER).
 * CER encoding and decoding are not available.
 */
public class CerCoder extends BerCoder
{
   public static final String CER_CODER = "Canonical Encoding Rules (CER) Coder";

   /**
    * Default constructor
    */
   public CerCoder () {}
   
   public CerCoder (ASN1Project project) {
      super(project);
   }

   protected CerCoder (ASN1Project project, int rtFlags1, int rtFlags2, int rtFlags3) {
      super(project, rtFlags1, rtFlags2, rtFlags3);
   }

   public @Override String toString() { return CER_CODER; }

   public @Override OutputStream encode(AbstractData value, OutputStream output) throws
   EncoderException
   {
      // Thrown on every call, whatever the value or output, even null.
      throw new EncoderException(ExceptionDescriptor._cer_not_available, null);
   }

   public @Override AbstractData decode(InputStream input, AbstractData value) throws
   DecoderException
   {
      // The input is never read, so its position is unchanged.
      throw new DecoderException(ExceptionDescriptor._cer_not_available, null);
   }
}
