package com.obvivia.coders.der;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerBitString;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitTool;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * DER Coder for <code>BIT STRING</code> data type.
 */
public class DerBitString extends BerBitString {
   /**
    * Shared instance returned by DerCoder.getPrimitive(BitString).
    */
   public static DerBitString c_primitive = new DerBitString();

   protected DerBitString() {}

   /*
    * This method writes the value of a BIT STRING to the output stream.
    */
   public @Override long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output)
      throws EncoderException, IOException {
      long rval = 0;                       
      BitString cv = (BitString)value;
      BitStringInfo ti = (BitStringInfo)type;
      long nb = cv.getSize();
      long effectiveNb = nb;
      
      // With named bits, an unbounded value loses its trailing zero bits, and a bounded one is
      // padded or truncated to meet the size constraint.
      if (ti.hasNamedBits()) {
         /*
          * There are named bits
          * If there is a size constraint, we may want to add or shrink the number of bits to
          * make sure the BIT STRING is compliant with the constraint.
          */
         if (ti.isBounded()) {
            effectiveNb = BitTool.padOrTruncate(cv, ti);
         }
         else {
            effectiveNb = BitTool.truncateTrailingZeroes(cv);
         }
      }
      /*
       * At this point, the BIT STRING we want to encode has effectiveNb bits.
       * If padding added whole octets beyond the original value, those zero octets
       * are written separately.
       */
      if (coder.tracingEnabled()) {
         int nbytes = (int)((effectiveNb + 07) >> 3);
         debugBits(Arrays.copyOf(cv.byteArrayValue(), nbytes), (int)effectiveNb, nbytes, coder);
      }
      if (effectiveNb <= nb || ((nb & 07) != 0 && (effectiveNb >> 3) == (nb >> 3))) {
         /*
          * No octets were added
          */
         int noctets = (int)((effectiveNb + 07) >> 3);
         // Unused bits in the final octet, e.g. 13 bits gives 2 octets and (8 - 5) & 7 = 3; a
         // multiple of 8 gives 0.
         byte notInUse = (byte)(8 - (effectiveNb & 07) & 07);
         if (noctets > 0) {     
            // write first octet
            output.write(cv.byteArrayValue()[noctets - 1] & (0xFF << notInUse));
            rval += 1;     
            rval += coder.writeBytes(cv.byteArrayValue(), noctets - 1, output);
         }
         // write "unused bits" octet
         output.write(notInUse);
         rval += 1;
      }
      else {
         /*
          * Octets were added by padding
          */
         int noctets = (int)((nb + 07) >> 3);
         byte notInUse = (byte)(8 - (nb & 07) & 07);
         // Padding bits beyond the original's partly used last octet; e.g. nb 5, effectiveNb 24
         // gives 24 - 5 - 3 = 16, so two zero octets.
         long nbz = effectiveNb - nb - notInUse; 
         int nzeroes = (int)((nbz + 07) >> 3);
         // write zeroes
         {                                              
            // Zero octets added by padding are written before the original octets, the trailing
            // part of the string being written first.
            for (int i = 0; i < nzeroes; ++i) {
               output.write(0);
            }
            rval += nzeroes;
         }
         if (noctets > 0) {
            // write first octet
            output.write(cv.byteArrayValue()[noctets - 1] & (0xFF << notInUse));
            rval += 1; 
            rval += coder.writeBytes(cv.byteArrayValue(), noctets - 1, output);
         }
         // write "unused bits" octet                                              
         output.write((byte)(8 - (nbz & 07) & 07));
         rval += 1;
      }

      return rval;
   }

}
