package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Primitive object used for encoding ASN.1 real values in binary form.
 */
public class BerBinaryReal extends BerReal {

   /**
    * Shared BerBinaryReal class instance.
    */
   public static BerBinaryReal c_primitive = new BerBinaryReal();

   /**
    * Simple constructor.
    */
   protected BerBinaryReal() {
   }

   /**
    * Method to encode binary number real values.
    *
    * @param coder		The BER coder object.
    * @param data		The Java data object.
    * @param info		The type info object.
    * @param out		The encoded output stream.
    *
    * @return			The number of bytes encoded.
    *
    * @throws IOException         Thrown if an I/O error occurs.
    * @throws EncoderException    Thrown if some fatal error occurs
    *                                   during encoding.
    */
   public long encode (BerCoder coder,
		       AbstractData data,
		       TypeInfo info,
		       OutputStream out)
      throws IOException, EncoderException
   {
      long numBytes = 0;
      int  leng = 0;
      AbstractReal realObj = (AbstractReal)data;
      double realValue = realObj.doubleValue ();

      /* check range */
      if (Double.isNaN(realValue))
      {
         // NaN, minus zero and the infinities each encode as a single content octet that names the
         // special value.
         if (!coder.usingDefiniteLength()) {
            numBytes = coder.encodeLength(1, out);
         }

         if (coder.tracingEnabled()) {
            coder.trace (new BerTraceContents("NOT-A-NUMBER"));
         }

         out.write(0x42);
         numBytes += 1;
         return numBytes;
      }
      else
      if (Double.doubleToLongBits(realValue)
               == Double.doubleToLongBits(0.0))
      {
         if (!coder.usingDefiniteLength()) {
            numBytes = coder.encodeLength(0, out);
         }

         if (coder.tracingEnabled()) {
            coder.trace (new BerTraceContents("0.0"));
         }

         return numBytes;
      }
      else
      if ( Double.doubleToLongBits(realValue)
               == Double.doubleToLongBits(-0.0))
      {
         if (!coder.usingDefiniteLength()) {
            numBytes = coder.encodeLength(1, out);
         }

         if (coder.tracingEnabled()) {
            coder.trace (new BerTraceContents("-0.0"));
         }

         out.write(0x43);
         numBytes += 1;
         return numBytes;
      }
      else
      if (realValue == Double.POSITIVE_INFINITY)
      {
         if (!coder.usingDefiniteLength()) {
            numBytes = coder.encodeLength(1, out);
         }

         if (coder.tracingEnabled()) {
            coder.trace (new BerTraceContents("PLUS-INFINITY"));
         }

         out.write(0x40);
         numBytes += 1;
         return numBytes;
      }
      else
      if (realValue == Double.NEGATIVE_INFINITY)
      {
         if (!coder.usingDefiniteLength()) {
            numBytes = coder.encodeLength(1, out);
         }

         if (coder.tracingEnabled()) {
            coder.trace (new BerTraceContents("MINUS-INFINITY"));
         }

         out.write(0x41);
         numBytes += 1;
         return numBytes;
      }
      else
      {
         long val = Double.doubleToLongBits(realValue);
         // This splits the IEEE 754 double into its 11-bit biased exponent and its 52-bit
         // fraction.
         long exp = (val & 0x7ff0000000000000L) >> 52;
         long mant = val & 0xfffffffffffffL;

         if (exp > 0) {
            // normalized value: add the implicit leading bit
            mant |= 0x10000000000000L;
            // After this step the value equals mant * 2^exp. For 1.0, the exponent field 1023 and
            // mant 2^52 give exp -52.
            exp = exp - 1023L - 52L;
         }
         else // zero or subnormal
         if (mant == 0) {
            // Zero was handled above, so a zero fraction with a zero exponent cannot be reached
            // here.
            throw new EncoderException
            (ExceptionDescriptor._internal_error, null);
         } else {
            // Subnormals have no implicit leading bit and use a bias of 1022.
            exp = exp - 1022L - 52L;
         }

         // reduce value to minimum
         while ((mant & 0xFFL) == 0L) {
            mant >>= 8;
            exp += 8L;
         }
         while ((mant & 0x1L) == 0L) {
            mant >>= 1;
            exp++;
         }

         // determine number of bytes required for exponent
         long neg = exp < 0L ? ~exp : exp;
         leng = 1;
         for (neg >>= 7; neg != 0L; neg >>= 8) {
            leng++;
         }

         // determine number of bytes required for mantissa
         int leng2 = 0;
         // The mantissa is unsigned and at most 53 bits, so it takes at most 7 octets.
         for (long temp = mant; temp != 0L; temp >>= 8) {
            leng2++;
         }

         if (!coder.usingDefiniteLength()) {
            numBytes += coder.encodeLength(1 + leng + leng2, out);
            // Bit 8 selects binary form. 0x40 is added for a negative double, whose sign bit makes
            // val negative. The low bits hold the exponent length minus one, and the zero bits in
            // between select base 2 with no scaling.
            out.write((val > 0L ? 0x80 : 0xC0) + leng - 1);
            numBytes += 1;
            numBytes += coder.writeInt(out, leng, exp);
            numBytes += coder.writeInt(out, leng2, mant);
         } else {
            // In definite-length mode the pieces are written in reverse order: mantissa, exponent,
            // then the first octet.
            numBytes += coder.writeInt(out, leng2, mant);
            numBytes += coder.writeInt(out, leng, exp);
            out.write((val > 0L ? 0x80 : 0xC0) + leng - 1);
            numBytes += 1;
         }

         if (coder.tracingEnabled()) {
            String resultValue = ((val < 0L) ? "-": "");
            resultValue += mant;
            resultValue += " * 2^" + exp;
            coder.trace (new BerTraceContents(resultValue));
         }
      }

      return numBytes;
   }

}
