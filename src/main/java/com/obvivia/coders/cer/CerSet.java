package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.der.DerSet;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * CER coder for <code>SET</code> values: the components are written in the canonical order of
 * their tags (X.690 9.3), an untagged CHOICE ordered by the smallest tag of its alternatives, and
 * a component equal to its DEFAULT value is omitted. The unknown extensions of a relay-safe value
 * take their places by the tags of their encodings. Decoding is that of BER.
 */
public class CerSet extends DerSet {
   public static CerSet c_primitive = new CerSet();

   protected CerSet() {}

   public @Override long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output)
      throws EncoderException, IOException {
      AbstractCollection sv = (AbstractCollection)value;
      int unknown = numberOfUnknownExtensions(sv);
      if (unknown > 0) {
         coder.checkRelayID(((RelaySafe)sv).getRelayID(), "extension");
      }
      // Types whose fields are sorted already are written in the order of their fields.
      if (type.isSorted() && unknown == 0) {
         return (super.encode(coder, value, type, output));
      }
      CollectionInfo ti = (CollectionInfo)type;
      Fields fields = ti.getFields();
      try {
         if (ti.isExtensible()) {
            checkExtensions(sv, fields);
         }
         int count = fields.count();
         // Field i as i, unknown extension k as -1 - k, kept in ascending order of their tags.
         int[] order = new int[count + unknown];
         int[] tags = new int[count + unknown];
         int nf = 0;
         for (int i = 0; i < count + unknown; ++i) {
            int tag;
            if (i < count) {
               FieldInfo fi = fields.getFieldInfo(i);
               int id = fi.getFieldId();
               if (fi.isRemoved()
                   || ((fi.isOptional() || fi.isExtension()) && !sv.componentIsPresent(id))
                   || needSkipField(sv, fi)) {
                  continue;
               }
               tag = canonicalTag(coder, sv.getComponent(id), fi.getTypeInfo());
            }
            else {
               tag = 0xFFFF & getUnknownExtensionTag(coder, sv, i - count);
            }
            int j = nf++;
            for (; j > 0 && tags[j - 1] > tag; --j) {
               tags[j] = tags[j - 1];
               order[j] = order[j - 1];
            }
            tags[j] = tag;
            order[j] = (i < count) ? i : count - 1 - i;
         }
         long len = 0;
         for (int i = 0; i < nf; ++i) {
            if (order[i] >= 0) {
               FieldInfo fi = fields.getFieldInfo(order[i]);
               trace(coder, fi.getFieldName());
               len += coder.encodeValue(sv.getComponent(fi.getFieldId()), fi.getTypeInfo(),
                                        output, fi, -1);
            }
            else {
               byte[] extension = ((RelaySafe)sv).getUnknownExtension(-1 - order[i]);
               len += coder.writeBytes(extension, extension.length, output);
            }
         }
         return len;
      } catch (MetadataException e) {
         throw EncoderException.wrapException(e);
      }
   }

   /**
    * Returns the tag that orders a component: that of its type (see below) or, for an untagged
    * type other than a CHOICE (an open type), the tag of its value.
    */
   private static int canonicalTag(BerCoder coder, AbstractData component, TypeInfo info)
      throws MetadataException {
      Tags tags = info.getTags();
      if ((tags == null || tags.count() == 0) && !(info instanceof ChoiceInfo)) {
         return 0xFFFF & coder.getDataTag(component, info);
      }
      return canonicalTag(info);
   }

   /**
    * Returns the tag that orders a component of a type in a SET: the first tag of its type or,
    * for an untagged CHOICE, the smallest tag of its alternatives; in the order of X.680 8.6
    * (class, then number) when compared as unsigned 16-bit numbers. Canonical XER orders the
    * components of a SET by it too.
    */
   public static int canonicalTag(TypeInfo info) throws MetadataException {
      Tags tags = info.getTags();
      if ((tags == null || tags.count() == 0) && info instanceof ChoiceInfo) {
         TagDecoder decoder = ((ChoiceInfo)info).getTagDecoder();
         int min = 0xFFFF;
         for (int i = 0; decoder != null && i < decoder.count(); ++i) {
            min = Math.min(min, 0xFFFF & decoder.getElement(i).getTag());
         }
         return min;
      }
      return 0xFFFF & tags.getTag(0);
   }
}
