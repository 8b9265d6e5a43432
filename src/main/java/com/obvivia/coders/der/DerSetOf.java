package com.obvivia.coders.der;

import com.obvivia.asn1.AbstractContainer;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeContainer;
import com.obvivia.asn1.ObjectReader;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerContainer;
import com.obvivia.coders.ber.OSSRevOutputStream;
import com.obvivia.metadata.ContainerInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DER Coder for <code>SET OF</code> data type.
 */
public class DerSetOf extends BerContainer {
   public static DerSetOf c_primitive = new DerSetOf();

   protected DerSetOf() {
   }

   public long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output) throws EncoderException,
         IOException {
      long rval = 0;
      DerCoder dc = (DerCoder) coder;
      AbstractContainer sv = (value instanceof HugeContainer) ? null : (AbstractContainer) value;
      ContainerInfo ti = (ContainerInfo) type;
      // The elements of a huge container are read in order from its object storage.
      ObjectReader reader = null;
      // Elements are buffered in SetOfEncodings so they can be sorted before reaching output,
      // which must be an OSSRevOutputStream.
      SetOfEncodings encoder = null;
      try {
         int numItems = (sv != null) ? sv.getSize() : ((HugeContainer) value).getSize();
         TypeInfo et = ti.getElementType();
         encoder = new SetOfEncodings((OSSRevOutputStream) output, numItems);
         if (sv == null && numItems > 0) {
            reader = ((HugeContainer) value).objectStorageValue().getReader();
         }
         for (int i = 0; i < numItems; ++i) {
            // Elements are encoded last to first (from storage first to last); markElement
            // records where each one ends.
            int ndx = (reader != null) ? i : numItems - i - 1;
            AbstractData item = (reader != null) ? (AbstractData) reader.readObject() : sv.getElement(ndx);
            rval += dc.encodeValue(item, et, encoder, null, ndx);
            // The trace is written backwards with the encoding, in the order of the values.
            trace(dc, ndx);
            encoder.markElement();
         }
         // Writes the buffered encodings to the sink in sorted order.
         encoder.flush();
      }
      catch (MetadataException me) {
         throw EncoderException.wrapException(me);
      }
      finally {
         // Runs on failure too, so the buffer is always cleared.
         if (encoder != null) {
            encoder.reset();
         }
         if (reader != null) {
            reader.close();
         }
      }
      return rval;
   }
}
