/*
 * Decodes an XER SET. It reads child elements until the enclosing end tag and maps each tag to a
 * field through the type's TagDecoder. Each matched element is decoded into a new component of the
 * collection, and its index is marked in a BitSet of present fields. Unknown tags are skipped when
 * the type is extensible and fail otherwise. After the loop, verifyFieldsPresence checks the same
 * BitSet against the field metadata to reject missing mandatory fields, taking into account
 * whether an unknown extension was skipped. openScope and closeScope bracket the whole decode when
 * the type is a scope.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitSet;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

public class XerSet extends XerCollection {
    /** Singleton primitive instance */
    public static XerSet c_primitive = new XerSet();

    /**
     * XER primitive.
     */
    protected XerSet() {
    }

    public AbstractData decode(XerCoder coder, AbstractData value, TypeInfo info, XerReader instream)
        throws DecoderException, IOException {
        try {
            SetInfo   type = (SetInfo)info;
            Fields    fields       = type.getFields();
            int       fieldCount   = fields.count();
            // One bit per field index, set as each field is decoded. A second element for the same
            // index is rejected with _field_repeat, and verifyFieldsPresence reads the bits
            // afterwards.
            BitSet    present      = new BitSet(fieldCount);
            boolean   decodingExt  = false;  // True if decoding extensions

            if (info.isScope()) {
                coder.openScope(info);
            }

            TagDecoder  tagDecoder = type.getTagDecoder();
            boolean     extensible = type.isExtensible();
            AbstractCollection x   = (AbstractCollection)value;
            // Reset before each tag is read, and handed to skipContents for elements that match no
            // field.
            OpenTypeDecoderStream unknown = new OpenTypeDecoderStream(instream);
            int           found;
            // An empty element has no children, so no field is decoded and only the presence check
            // runs; a SET with any mandatory root field then fails.
            if (!coder.isEmptyElement()) {
                for(;;) {
                    unknown.reset();
                    String tag = coder.decodeTag(unknown);

                    if (coder.isEndTag()) {
                        // end of the enclosing element
                        coder.pushBack();
                        break;
                    }

    //  Compute field ID
                    if (tagDecoder != null && tagDecoder.count() != 0) {
                        // A negative index means the tag names no field of this SET.
                        found = tagDecoder.getFieldIndex(tag, fields);

                        if (found < 0) {
                            if (!extensible) {
                                throw new DecoderException(ExceptionDescriptor._unknown_field, null);
                            }

                            skipContents(coder, instream, unknown, x);
                            // Recorded so that verifyFieldsPresence reports a missing mandatory
                            // extension field even when no known later extension field is present.
                            decodingExt = true;

                            continue;
                        }
                    }
                    else {
                        // just get the first field in set
                        found = fieldCount == 0 ? -1 : 0;

                        // Without a tag decoder every element is taken as field 0, so a second
                        // element hits the repeat check below. With no fields at all, the element
                        // is treated as unknown.
                        if (found < 0) {
                            if (!extensible) {
                                throw new DecoderException(ExceptionDescriptor._unknown_field, null);
                            }

                            skipContents(coder, instream, unknown, x);
                            decodingExt = true;

                            continue;
                        }
                    }

                    FieldInfo info2  = fields.getFieldInfo(found);

                    // A removed field may not appear in the input at all.
                    if (info2.isRemoved()) {
                        String msg = "field '" + info2.getFieldName() + "'";
                        throw new DecoderException(ExceptionDescriptor._ber_field_removed, msg);
                    }

                    if (present.get(found)) {
                        String message = "field '" + info2.getFieldName() + "'";

                        throw new DecoderException(ExceptionDescriptor._field_repeat, message);
                    }

                    present.set(found);

                    int          fid   = info2.getFieldId();
                    // A new component instance is created for each field, decoded, then stored
                    // with setComponent under the field id from FieldInfo rather than under the
                    // index.
                    AbstractData temp  = x.createInstance(fid);

                    if (coder.tracingEnabled()) {
                        coder.trace(new XerTraceField(info2.getFieldName()));
                    }

                    TypeInfo newType = info2.getTypeInfo();
                    // The tag already read is passed to decodeValue, since the start tag has been
                    // consumed here.
                    temp = coder.decodeValue(temp, newType, instream, info2, -1, tag, true);
                    x.setComponent(temp, fid);
                }
            }

            // Runs only after all children are read and the end tag is pushed back.
            verifyFieldsPresence(fields, present, decodingExt);

            if (info.isScope()) {
                coder.closeScope(info);
            }

            return value;
        }
        catch (MetadataException metaError) {
            throw DecoderException.wrapException(metaError);
        }
    }

   /**
    * Checks that every mandatory field has been decoded.
    *
    * @param fields
    * @param present
    * @param decodingExt
    * @throws MetadataException
    * @throws DecoderException
    */
   protected void verifyFieldsPresence(Fields fields, BitSet present, boolean decodingExt) 
        throws MetadataException, DecoderException {
        //  Process the bit vector
        FieldInfo info;
        int       i;
        int       size            = fields.count();
        // Index of the first missing mandatory extension field seen so far; size means none. It
        // only moves down while scanning, and is reset to size once a check passes.
        int       endExtRoot		= size;

        for (i = 0; i < size; ) {
            info = fields.getFieldInfo(i);

            // An extension field may be absent unless a later extension field or a skipped unknown
            // element is present. Root fields are checked directly in the else branch.
            if (info.isExtension()) {
                boolean found = false;
                int     extBitGroup = 0;

                if (info.isGrouped()) {
                    boolean group = info.isGroup();

                    // Walks a run of consecutive fields for which isGroup(group) holds, keyed by
                    // the first field's isGroup() value. found becomes true if any field in the
                    // run was decoded.
                    for (;;) {
                        boolean bitSet = present.get(i);
                        found  = found || bitSet;

                        if ((!bitSet)             &&
                            (!info.isOptional())  &&
                            (!info.hasDefault())  &&
                            (extBitGroup == 0)    &&
                            (i < endExtRoot)) {
                            // Only the first missing mandatory field of the run is recorded, and
                            // extBitGroup marks that it came from a group.
                            endExtRoot  = i;
                            extBitGroup = 1;
                        }

                        if (++i < size) {
                            info = fields.getFieldInfo(i);
                        }

                        if ((i >= size) || (!info.isGroup(group))) {
                            break;
                        }
                    }
                }
                else {
                    found = present.get(i);

                    // Record 1st missing field in extension root
                    if ((!found) && (!info.isOptional()) && (!info.hasDefault()) && (i < endExtRoot)) {
                        endExtRoot = i;
                    }

                    i++;
                }

                // If an extension field is present but some previous one is not,
                // then find the first mandatory field that is missing and flag it
                if (!found && !decodingExt || i <= endExtRoot)
                    continue;

                // By precedence the skip test above is (!found && !decodingExt) || i <=
                // endExtRoot. Example: field 0 is root, field 1 is a mandatory extension that is
                // absent, and field 2 is an optional extension that is present. At i=1, endExtRoot
                // becomes 1 and nothing was found, so it continues. At i=2, found is true and i
                // becomes 3 > 1, so this loop reaches field 1 and throws _mandatory_field.
                for (; endExtRoot < i; endExtRoot++) {
                    FieldInfo reqInfo = fields.getFieldInfo(endExtRoot);

                    if (present.get(endExtRoot)       ||
                        reqInfo.isOptional()          ||
                        reqInfo.hasDefault()) {
                        continue;
                    }

                    String message = "field '" + reqInfo.getFieldName() + "'";

                    // extBitGroup is nonzero only when the missing field was recorded inside a
                    // grouped run.
                    if (extBitGroup != 0) {
                        throw new DecoderException(ExceptionDescriptor._ber_mandatory_field_in_group, message);
                    }

                    throw new DecoderException(ExceptionDescriptor._mandatory_field, message);
                }

                // All present & mandatory(s) found. Set endExtRoot to size of set (this will
                // cause inner loop to exit for subsequent values).
                endExtRoot = size;
            }
            else {
                // A root field that is absent and neither optional nor defaulted is always an
                // error.
                if ((!present.get(i)) && (!info.isOptional()) && (!info.hasDefault())) {
                    String message = "field '" + info.getFieldName() + "'";
                    throw new DecoderException(ExceptionDescriptor._field_omit, message);
                }
                i++;
            }
        }
    }
}
