package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerContainer;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * CER coder for <code>SET OF</code> values: the encodings of the elements are written in
 * ascending order, compared as octet strings (X.690 9.3). Decoding is that of BER.
 */
public class CerSetOf extends BerContainer {
   public static CerSetOf c_primitive = new CerSetOf();

   protected CerSetOf() {
   }

   public long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output)
      throws EncoderException, IOException {
      AbstractContainer sv = (AbstractContainer) value;
      try {
         TypeInfo et = ((ContainerInfo) type).getElementType();
         byte[][] encodings = new byte[sv.getSize()][];
         for (int i = 0; i < encodings.length; ++i) {
            ByteArrayOutputStream element = new ByteArrayOutputStream();
            // Traced in the order of the values, before they are sorted.
            trace(coder, i);
            coder.encodeValue(sv.getElement(i), et, element, null, i);
            encodings[i] = element.toByteArray();
         }
         // A shorter encoding that is the start of a longer one comes first, as it does when
         // padded with zero octets.
         Arrays.sort(encodings, Arrays::compareUnsigned);
         long len = 0;
         for (byte[] encoding : encodings) {
            len += coder.writeBytes(encoding, encoding.length, output);
         }
         return len;
      }
      catch (MetadataException me) {
         throw EncoderException.wrapException(me);
      }
   }
}
