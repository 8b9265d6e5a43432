/*
 * Encodes a SEQUENCE value that still holds unknown extension encodings kept from decoding, and
 * writes those octets back unchanged at the type's insertion point among the known fields. A value
 * with no unknown extensions takes the inherited encoding. While decoding, skipContents stores
 * each unknown extension in the value and records the coder's string form as its relay ID. encode
 * checks that ID with checkRelayID before it writes anything.
 */
package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.DecoderInputStream;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * CER coder for relay-safe <code>SEQUENCE</code> values: unknown extensions met while decoding
 * are kept in the value and written back at the extension insertion point.
 */
public class CerRelaySafeSequence extends CerSequence {
   /**
    * Shared instance; the constructor is protected.
    */
   public static CerRelaySafeSequence c_primitive = new CerRelaySafeSequence();

   protected CerRelaySafeSequence() {}

   public long encode(BerCoder coder, AbstractData data, TypeInfo info, OutputStream out)
      throws EncoderException, IOException {
      AbstractCollection seq = (AbstractCollection)data;
      RelaySafe relaySafe = (RelaySafe)data;
      if (relaySafe.numberOfUnknownExtensions() == 0) {
         return super.encode(coder, data, info, out);
      }
      // The relay ID is checked only when there are extensions to write back, and before any octet
      // goes out.
      coder.checkRelayID(relaySafe.getRelayID(), "extension");
      SequenceInfo seqInfo = (SequenceInfo)info;
      try {
         Fields fields = seqInfo.getFields();
         int count = fields.count();
         // insertionPoint counts from 1; 0 puts the unknown extensions after all known fields.
         int insertionPoint = seqInfo.insertionPoint();
         // Converts to a 0-based field index. For example, insertionPoint 2 with 4 fields gives
         // insertAt 1: the extensions follow field 0 and precede field 1. insertionPoint 0 gives
         // insertAt 4, after every field.
         int insertAt = (insertionPoint == 0) ? count : insertionPoint - 1;
         if (seqInfo.isExtensible()) {
            checkExtensions(seq, fields);
         }
         long len = 0;
         // Runs up to count inclusive so that insertAt == count is reached. The break below stops
         // before getFieldInfo(count) is read.
         for (int i = 0; i <= count; i++) {
            if (i == insertAt) {
               for (int k = 0; k < relaySafe.numberOfUnknownExtensions(); k++) {
                  byte[] extension = relaySafe.getUnknownExtension(k);
                  if (coder.tracingEnabled()) {
                     traceUnknownExtension(coder, extension);
                  }
                  len += coder.writeBytes(extension, extension.length, out);
               }
            }
            if (i == count) {
               break;
            }
            FieldInfo fi = fields.getFieldInfo(i);
            int id = fi.getFieldId();
            // Removed fields, absent optional or extension fields, and fields that needSkipField
            // rejects are left out.
            if (fi.isRemoved()
                || ((fi.isOptional() || fi.isExtension()) && !seq.componentIsPresent(id))
                || needSkipField(seq, fi)) {
               continue;
            }
            trace(coder, fi.getFieldName());
            len += coder.encodeValue(seq.getComponent(id), fi.getTypeInfo(), out, fi, -1);
         }
         // The sum of the octets written by writeBytes and encodeValue.
         return len;
      }
      catch (MetadataException e) {
         throw EncoderException.wrapException(e);
      }
   }

   /**
    * Keeps the encoding of an unknown extension and records this coder as the relay identity.
    */
   protected void skipContents(BerCoder coder, DecoderInputStream in, AbstractCollection seq)
      throws DecoderException, IOException {
      byte[] extension = coder.decodeUnknownExtension(in);
      if (coder.tracingEnabled()) {
         traceUnknownExtension(coder, extension);
      }
      ((RelaySafe)seq).addUnknownExtension(extension);
      ((RelaySafe)seq).setRelayID(coder.toString());
   }

   /**
    * True while unknown extensions remain to be relayed.
    */
   protected boolean checkUnknownExtensions(AbstractCollection seq) {
      // The decoded value keeps this true until its extensions are cleared.
      return ((RelaySafe)seq).numberOfUnknownExtensions() != 0;
   }
}
