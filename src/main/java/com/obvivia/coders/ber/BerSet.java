/*
 * Decodes a BER SET by reading one component header after another, in whatever order the
 * components arrive, and storing each value in the collection under its field id. The set's tag
 * decoder maps each tag to a field index. A BitSet of indices already seen is filled by the loop
 * and then passed to verifyFieldsPresence, which reports mandatory fields that never arrived. The
 * skipped flag records whether an unknown component of an extensible set was passed over, and the
 * presence check counts that as the extension area being in use.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.Coder;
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

public class BerSet extends BerCollection {
    static BerSet c_primitive = new BerSet();

    public BerSet() {
    }

    public AbstractData
        decode(BerCoder coder, AbstractData value,
               TypeInfo root, DecoderInputStream stream)
        throws DecoderException, IOException {

        long rootLen;
        boolean lenMode;
        long offset, endOffset;
        short tag;
        FieldInfo fi;
        TypeInfo ftype;
        int fieldId, fieldIndex;
        boolean skipped = false;
        AbstractCollection data = (AbstractCollection)value;

        try {
            rootLen = coder.getLength();
            // A negative header length marks indefinite length; a non-negative one means the
            // content size is known and the loop counts it down.
            lenMode = (rootLen >= 0);
            SetInfo setInfo = (SetInfo)root;
            Fields fields = setInfo.getFields();
            int fieldDescrCount = fields.count(coder.getProject());
            BitSet fieldsFound = new BitSet(fieldDescrCount); // present fields

            if (root.isScope())
                coder.openScope(root);
            TagDecoder tdecoder = setInfo.getTagDecoder();
            boolean ext = setInfo.isExtensible();

            offset = stream.count();

            if (!coder.isConstructed())
                throw new DecoderException(
                        ExceptionDescriptor._expec_constr_fnd_prim, null);

            while (true) {
                // check if we are at the end of the content octets
                if (lenMode) {
                    endOffset = stream.count();
                    // Subtracts the bytes consumed since the last pass: with a length of 10 and a
                    // first component taking 6 bytes, rootLen drops to 4, and after a 4-byte
                    // component it reaches 0 and the loop ends.
                    rootLen -= (endOffset - offset);
                    offset = endOffset;
                    if (rootLen <= 0)
                        break;
                }
                coder.decodeTag(stream);
                tag = coder.getTag();
                coder.decodeLength(stream);
                long len = coder.getLength();
                // Only in indefinite-length mode does tag 0 end the set, and then its length must
                // be 0 or the end-of-contents marker is rejected as non-standard.
                if (!lenMode && tag == 0) { // End of contents.
                    if (len != 0)
                        throw new DecoderException(
                                ExceptionDescriptor._non_std_eoc, null);
                    break;
                }
                // In definite-length mode the end is found by counting bytes, so an
                // end-of-contents pair inside the content is an error.
                if (tag == 0 && len == 0) // non-zero tag expected
                    throw new DecoderException(
                            ExceptionDescriptor._expect_tag, null);

                // With field descriptions but no tag entries, every component is taken as field 0;
                // with no field descriptions at all the index is -1, so every component counts as
                // unknown.
                if (fieldDescrCount > 0
                    && (tdecoder == null || tdecoder.count() == 0)) {
                    fieldIndex = 0;
                }
                else {
                    fieldIndex = fieldDescrCount == 0 ? -1 : tdecoder.getFieldIndex(tag);

                    if (fieldIndex < 0) {
                        // An unknown tag is an error in a non-extensible set; an extensible one
                        // skips the component's contents and notes that it did so.
                        if (!ext)
                            throw new DecoderException(
                                    ExceptionDescriptor._unknown_field, null);
                        skipped = true; // previously skipped
                        skipContents(coder, stream, data);
                        continue; // ignore unknown field
                    }
                }
                fi = fields.getFieldInfo(fieldIndex);
                if (fi.isRemoved()) {
                    String param = "field '"+ fi.getFieldName() +'\'';
                    throw new DecoderException(
                            ExceptionDescriptor._ber_field_removed, param);
                }

                if (fieldsFound.get(fieldIndex)) {
                    String param = "field '"+ fi.getFieldName() +'\'';
                    throw new DecoderException(
                            ExceptionDescriptor._field_repeat, param);
                }
                fieldsFound.set(fieldIndex);

                ftype = fi.getTypeInfo(coder.getProject());

                fieldId = fi.getFieldId();
                AbstractData comp = data.createInstance(fieldId);
                trace(coder, fi.getFieldName());
                // The tag and length were consumed above; decodeValue decodes the value with the
                // field's type info, and the result is stored under the same field id it was
                // created for.
                data.setComponent(coder.decodeValue(comp, ftype, stream, fi, -1,
                                                            true),/*newHdr*/
                                fieldId);
            }
            verifyFieldsPresence(coder, fields, fieldsFound, skipped);

            if (root.isScope())
                coder.closeScope(root);
        } catch(Exception e) {
            throw DecoderException.wrapException(e);
        }
        return value;
    }

    // Verify that all required elements are present
    protected void verifyFieldsPresence(Coder coder, Fields fs,
                BitSet fieldsFound, boolean skipped)
                throws MetadataException, DecoderException {
        FieldInfo fi;
        // Walks fields in declaration order. A missing root field that is neither optional nor
        // defaulted fails at once with _field_omit. A missing mandatory extension field is only
        // noted in lastMandFieldPos, and an error is raised once a later extension unit is present
        // or an unknown component was skipped. For example, with extension e1 mandatory and absent
        // and e2 present, e1 is noted first, and reaching e2 rescans from e1 and reports it; if e2
        // were absent too and nothing had been skipped, no error follows.
        int i, fieldCount = fs.count(coder.getProject());
        int lastMandFieldPos = fieldCount;

        for (i = 0; i < fieldCount; ) {
            fi = fs.getFieldInfo(i);
            if (fi.isExtension()) {
                boolean groupPresent = false, groupMandatory = false, g;
                // A group is handled as one unit: the do-while advances i over the following
                // fields for which isGroup(g) holds, recording whether any member was present and
                // the first absent mandatory member.
                if (fi.isGrouped()) {
                    g = fi.isGroup();
                    do {
                        boolean present = fieldsFound.get(i);
                        groupPresent |= present;
                        if (!present && !fi.isOptional() && !fi.hasDefault()
                                                    && !groupMandatory) {
                            lastMandFieldPos = i;
                            groupMandatory = true;
                        }
                        i++;
                        if (i < fieldCount)
                            fi = fs.getFieldInfo(i);
                    }
                    while (i < fieldCount && fi.isGroup(g));
                }
                else {
                    boolean present = fieldsFound.get(i);
                    groupPresent |= present;
                    if (!present && !fi.isOptional()
                                        && !fi.hasDefault()
                                        && i < lastMandFieldPos)
                        lastMandFieldPos = i;
                    i++;
                }

                // give preference to decoding errors
                // from not found fields
                if ((groupPresent || skipped) && i > lastMandFieldPos) {
                    for (int j = lastMandFieldPos; j < i; j++) {
                        fi = fs.getFieldInfo(j);
                        if (!fieldsFound.get(j) && !fi.isOptional() &&
                                                   !fi.hasDefault()) {
                            String param = "field '"+ fi.getFieldName() +'\'';
                            throw new DecoderException((groupMandatory) ?
                              ExceptionDescriptor._ber_mandatory_field_in_group :
                              ExceptionDescriptor._mandatory_field, param);
                         }
                    }
                    lastMandFieldPos = fieldCount;
                }
            }
            else {
                if (!fieldsFound.get(i) && !fi.isOptional() &&
                                           !fi.hasDefault()) {
                    String param = "field '"+ fi.getFieldName() +'\'';
                    throw new DecoderException(
                            ExceptionDescriptor._field_omit, param);
                }
                i++;
            }
        }
    }

    static BerPrimitive createInstance() { return c_primitive; }
}
