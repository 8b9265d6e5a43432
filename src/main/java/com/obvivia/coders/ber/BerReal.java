package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.asn1.DecimalReal;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.NRxReal;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Primitive object used for encoding ASN.1 real values in decimal form (DecimalReal, and a
 * MixedReal holding a decimal value) and for decoding real values of every form: binary,
 * decimal and the special values.
 */
public class BerReal extends BerPrimitive {

   /**
    * Shared BerReal class instance.
    */
   public static BerReal c_primitive = new BerReal();

   /**
    * Simple constructor.
    */
   protected BerReal() {
   }

   /**
    * Encodes a real value in decimal form: the ISO 6093 NR3 form of X.690 11.3.2 (mantissa
    * without leading or trailing zeros followed by ".E" and the exponent, "+0" for a zero
    * exponent). Zero has no contents; minus zero and the infinities are special values.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object.
    * @param info		The type info object.
    * @param out		The encoded output stream.
    *
    * @return			The number of bytes encoded.
    *
    * @throws IOException         Thrown if an I/O error occurs.
    * @throws EncoderException    Thrown if the value is not a number in decimal form.
    */
   public long encode (BerCoder coder,
		       AbstractData data,
		       TypeInfo info,
		       OutputStream out)
      throws IOException, EncoderException
   {
      String value = ((AbstractReal)data).decimalValue();
      byte[] contents = decimalContents(value);

      long numBytes = 0;
      if (!coder.usingDefiniteLength()) {
         numBytes += coder.encodeLength(contents.length, out);
      }
      if (coder.tracingEnabled()) {
         coder.trace (new BerTraceContents(value));
      }
      // The contents keep their order in both directions: the stream of the definite-length mode
      // places the whole array in front of what was written before.
      if (contents.length > 0) {
         numBytes += coder.writeBytes(contents, contents.length, out);
      }
      return numBytes;
   }

   /**
    * Decodes a real value in any of the forms of X.690 8.5: binary (base 2, 8 or 16), decimal
    * (NR1, NR2 or NR3) or a special value. Binary values are set as a double, decimal ones as
    * their text.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object.
    * @param info		The type info object.
    * @param in		The encoded input stream.
    *
    * @return			The decoded Java object.
    *
    * @throws DecoderException	Thrown if an error occurs during decoding.
    * @throws IOException	Thrown if an I/O error occurs.
    */
   public AbstractData decode (BerCoder coder,
			       AbstractData data,
			       TypeInfo info,
			       DecoderInputStream in)
      throws DecoderException, IOException
   {
      AbstractReal realObj = (AbstractReal)data;
      long length = coder.getLength();

      if (coder.isConstructed()) {
         throw new DecoderException(ExceptionDescriptor._expec_prim_fnd_constr, null);
      }
      if (length > Integer.MAX_VALUE) {
         throw new DecoderException(ExceptionDescriptor._length_too_long, null, length);
      }
      if (length == 0) {
         realObj.setValue(0.0);
         return realObj;
      }
      byte[] contents = new byte[(int)length];
      in.read(contents);
      setValue(realObj, contents);

      if (coder.tracingEnabled()) {
         coder.trace (new BerTraceContents(realObj.decimalValue()));
      }
      return realObj;
   }

   /**
    * Returns the contents octets of a real value given in decimal form: the ISO 6093 NR3 form of
    * X.690 11.3.2, none for plus zero, or the octet of a special value. PER sends the same
    * contents after a length determinant.
    *
    * @param value		The decimal text of the value.
    *
    * @return			The contents octets.
    *
    * @throws EncoderException    Thrown if the value is not a number in decimal form.
    */
   public static byte[] decimalContents (String value)
      throws EncoderException
   {
      byte[] contents;

      if (value.equals(DecimalReal.PLUS_INFINITY.decimalValue())) {
         contents = new byte[] {0x40};
      }
      else if (value.equals(DecimalReal.MINUS_INFINITY.decimalValue())) {
         contents = new byte[] {0x41};
      }
      else if (value.equals(DecimalReal.NOT_A_NUMBER.decimalValue())) {
         contents = new byte[] {0x42};
      }
      else {
         NRxReal nrx;
         try {
            nrx = new NRxReal(value);
         }
         catch (NumberFormatException e) {
            throw new EncoderException(ExceptionDescriptor._bad_argument, null, value);
         }
         if (!nrx.hasDigits()) {
            throw new EncoderException(ExceptionDescriptor._bad_argument, null, value);
         }
         nrx.normalize();
         String mantissa = nrx.getMantissa();
         if (nrx.isZero()) {
            // Plus zero has no contents octets; minus zero is a special value.
            contents = mantissa.startsWith("-") ? new byte[] {0x43} : new byte[0];
         }
         else {
            String exponent = nrx.getScaledExponent();
            String nr3 = mantissa + ".E" + (exponent.equals("0") ? "+0" : exponent);
            byte[] chars = nr3.getBytes(StandardCharsets.US_ASCII);
            contents = new byte[chars.length + 1];
            contents[0] = NRxReal.cNR3;
            System.arraycopy(chars, 0, contents, 1, chars.length);
         }
      }
      return contents;
   }

   /**
    * Sets a real value from its contents octets (at least one), in any of the forms of X.690
    * 8.5: binary (base 2, 8 or 16), decimal (NR1, NR2 or NR3) or a special value. Binary values
    * are set as a double, decimal ones as their text. PER reads the same contents after a length
    * determinant.
    *
    * @param realObj		The value to set.
    * @param contents		The contents octets.
    *
    * @throws DecoderException	Thrown if the contents are not a real value.
    */
   public static void setValue (AbstractReal realObj, byte[] contents)
      throws DecoderException
   {
      int first = contents[0] & 0xFF;

      if ((first & 0x80) != 0) {
         // Binary form: sign, base, scale factor and the form of the exponent in the first octet.
         int base = (first >> 4) & 3;
         if (base == 3) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null, "reserved base");
         }
         int pos = 1;
         int expLength = (first & 3) + 1;
         if (expLength == 4) {
            if (contents.length < 2) {
               throw new DecoderException(ExceptionDescriptor._inval_enc, null);
            }
            expLength = contents[pos++] & 0xFF;
         }
         if (expLength == 0 || pos + expLength > contents.length) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null);
         }
         // The exponent is a two's complement number.
         long exponent = contents[pos++];
         for (int i = 1; i < expLength; i++) {
            exponent = (exponent << 8) | (contents[pos++] & 0xFF);
         }
         byte[] mantissa = new byte[contents.length - pos];
         System.arraycopy(contents, pos, mantissa, 0, mantissa.length);
         double value = new BigInteger(1, mantissa).doubleValue();
         // Base 8 and 16 exponents count 3 and 4 bits; F adds 0 to 3 bits.
         long shift = exponent * (base == 0 ? 1 : base == 1 ? 3 : 4) + ((first >> 2) & 3);
         value = Math.scalb(value, (int)Math.max(-4000, Math.min(4000, shift)));
         realObj.setValue(((first & 0x40) != 0) ? -value : value);
      }
      else if ((first & 0x40) != 0) {
         // Special real values.
         if (contents.length != 1) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null);
         }
         switch (first) {
         case 0x40:
            realObj.setValue(Double.POSITIVE_INFINITY);
            break;
         case 0x41:
            realObj.setValue(Double.NEGATIVE_INFINITY);
            break;
         case 0x42:
            realObj.setValue(Double.NaN);
            break;
         case 0x43:
            realObj.setValue(-0.0);
            break;
         default:
            throw new DecoderException(ExceptionDescriptor._inval_enc, null);
         }
      }
      else {
         // Decimal form: the ISO 6093 text follows the octet that names NR1, NR2 or NR3.
         int form = first & 0x3F;
         if (form < NRxReal.cNR1 || form > NRxReal.cNR3) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null);
         }
         String text = new String(contents, 1, contents.length - 1,
                                  StandardCharsets.ISO_8859_1).replace(',', '.');
         try {
            if (!new NRxReal(text).hasDigits()) {
               throw new NumberFormatException(text);
            }
            realObj.setValue(text.trim());
         }
         catch (NumberFormatException e) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null, text);
         }
      }
   }
}
