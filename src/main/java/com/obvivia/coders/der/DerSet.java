/*
 * Encodes SET under DER, where components appear in tag order. Sorted types with no unknown
 * extensions take the BER path. For all others, the present components and unknown extensions are
 * gathered with their tags and sorted by DerCoder.sortComponents by decreasing tag, then each is
 * encoded in that order. Since the encoding is written backwards, they end up in increasing tag
 * order. Components equal to their default are left out here and through needSkipField.
 */
package com.obvivia.coders.der;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerSet;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DER Coder for <code>SET</code> data type.
 */
public class DerSet extends BerSet {
   public static DerSet c_primitive = new DerSet();

   protected DerSet() {}

   public @Override long encode(BerCoder coder, AbstractData value, TypeInfo type, OutputStream output)
      throws EncoderException, IOException {
      // Sorted types go through the BER path as they are; otherwise present components, and the
      // unknown extensions of a relay-safe value, are ordered by tag here.
      int unknown = numberOfUnknownExtensions(value);
      if (type.isSorted() && unknown == 0) {
         return (super.encode(coder, value, type, output));
      }
      else {
         long len = 0;
         DerCoder dc = (DerCoder)coder;
         AbstractCollection sv = (AbstractCollection)value;
         CollectionInfo ti = (CollectionInfo)type;
         Fields fields = ti.getFields();
         int nf = 0;
         try {
            if (ti.isExtensible()) {
               checkExtensions(sv, fields);
            }
            int count = fields.count();
            int[] tags = new int[count + unknown];
            int[] order = new int[count + unknown];
            for (int i = 0; i < count; ++i) {
               FieldInfo fi;
               // Walks the fields from last to first; ndx is the field position used later to
               // fetch the FieldInfo again.
               int ndx = count - i - 1;
               int id = (fi = fields.getFieldInfo(ndx)).getFieldId();
               if ((fi.isRemoved())
                   ||
                   (fi.isOptional() && sv.componentIsPresent(id) == false)
                   ||
                   (fi.isExtension() && sv.componentIsPresent(id) == false)
                   ||
                   fieldIsEqualToDefaultValue(sv, fi)) {
                  continue;
               }
               order[nf] = ndx;
               // Only the low 16 bits of the tag are kept as the sort key.
               tags[nf++] = 0x0000FFFF & dc.getDataTag(sv.getComponent(id), fi.getTypeInfo());
            }
            // Unknown extension k stands in the order as -1 - k.
            for (int k = 0; k < unknown; ++k) {
               // Negative entries mark unknown extensions: k = 0 becomes -1 and k = 2 becomes -3.
               // They therefore never clash with field positions, which start at 0, and the loop
               // below maps them back with -1 - order[i].
               order[nf] = -1 - k;
               tags[nf++] = 0x0000FFFF & getUnknownExtensionTag(dc, sv, k);
            }
            // Zero or one entry needs no sorting.
            if (nf > 1) {
               dc.sortComponents(order, tags, nf);
            }
            for (int i = 0; i < nf; ++i) {
               if (order[i] < 0) {
                  len += encodeUnknownExtension(dc, sv, -1 - order[i], output);
                  continue;
               }
               FieldInfo fi;
               int id = (fi = fields.getFieldInfo(order[i])).getFieldId();
               len += dc.encodeValue(sv.getComponent(id), fi.getTypeInfo(), output, fi, -1);
               // The trace is written backwards with the encoding.
               trace(dc, fi.getFieldName());
            }
         } catch (MetadataException e) {
            // Metadata lookup failures reach callers as EncoderException.
            throw EncoderException.wrapException(e);
         }
         return len;
      }
   }

   /**
    * Only fields equal to their default are reported as skippable.
    */
   protected boolean needSkipField(AbstractCollection values, FieldInfo fi) {
      if (fieldIsEqualToDefaultValue(values, fi)) {
         return true;
      }
      return false;
   }

}
