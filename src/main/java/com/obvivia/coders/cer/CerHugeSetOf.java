package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeSetOf;
import com.obvivia.asn1.ObjectReader;
import com.obvivia.asn1.ObjectStorage;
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
 * CER encoder for <code>SET OF</code> values held in object storage (ValueInFile): the elements
 * are read from the storage and their encodings written in ascending order, compared as octet
 * strings (X.690 9.3). Decoding is that of BER, which writes the elements to storage.
 */
public class CerHugeSetOf extends BerContainer {
   public static CerHugeSetOf c_primitive = new CerHugeSetOf();

   protected CerHugeSetOf() {
   }

   public long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output)
      throws EncoderException, IOException {
      HugeSetOf sv = (HugeSetOf) value;
      ObjectStorage storage = sv.objectStorageValue();
      byte[][] encodings = new byte[sv.getSize()][];
      ObjectReader reader = null;
      try {
         TypeInfo et = ((ContainerInfo) type).getElementType();
         if (encodings.length > 0) {
            reader = storage.getReader();
         }
         for (int i = 0; i < encodings.length; ++i) {
            ByteArrayOutputStream element = new ByteArrayOutputStream();
            trace(coder, i);
            coder.encodeValue((AbstractData) reader.readObject(), et, element, null, i);
            encodings[i] = element.toByteArray();
         }
      }
      catch (MetadataException me) {
         throw EncoderException.wrapException(me);
      }
      finally {
         if (reader != null) {
            reader.close();
         }
      }
      Arrays.sort(encodings, Arrays::compareUnsigned);
      long len = 0;
      for (byte[] encoding : encodings) {
         len += coder.writeBytes(encoding, encoding.length, output);
      }
      return len;
   }
}
