/*
 * Decodes a BER SEQUENCE by reading each contained element's tag and length, matching it to a
 * field of the SequenceInfo metadata, and decoding it into the collection under that field's id.
 * Matching moves forward only: next_field is the lowest field that can still appear, and each
 * element is matched through the tag decoder for that position. Unknown elements are skipped only
 * when the type is extensible. After the last element, every field not yet reached must be
 * optional, defaulted or an extension. Any failure is rethrown through
 * DecoderException.wrapException.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 *  This is the ASN.1 SEQUENCE type.
 */
public class BerSequence extends BerCollection
{
//----------------------------------------------------------------------
// STATIC VARIABLES
//----------------------------------------------------------------------
    static BerSequence c_primitive = new BerSequence();

//----------------------------------------------------------------------
// CLASS METHODS
//----------------------------------------------------------------------
    protected BerSequence()
    {
    }

//----------------------------------------------------------------------
    public AbstractData decode (BerCoder coder, AbstractData jData,
                                TypeInfo type, DecoderInputStream istrm)
        throws  DecoderException, IOException
    {
        try
        {
            AbstractData objValue;
            TypeInfo itype;

            long length = coder.getLength();
            long sublen;
            // mark is the stream position at the last check. Together with length, it tracks how
            // many contents bytes remain.
            long mark = istrm.count();
            int index = 0;
            // A negative length means indefinite form, which ends with an end-of-contents element
            // instead of a byte count.
            boolean definite = length >= 0L;
            SequenceInfo parent_info = (SequenceInfo)type;
            Fields fields     = parent_info.getFields();
            int num_comps     = fields.count(coder.getProject());
            boolean hasScope  = type.isScope();
            if (hasScope)
                coder.openScope (type);
            TagDecoders decoders = parent_info.getTagDecoders();
            FieldInfo fieldInfo = null;
            final boolean isExtensible = parent_info.isExtensible();
            AbstractCollection obj = (AbstractCollection)jData;
            int next_field = 0;
            int insertion_point = parent_info.insertionPoint();
            // With no insertion point (0), the extension position is taken as the end of the
            // fields. For 3 fields, insertion_point becomes 3 and insertion_adj 0, so unknown
            // elements after field 2 are skipped; a nonzero insertion point is compared less 1.
            int insertion_adj = insertion_point == 0 ? 0 : 1;
            if (insertion_point == 0)
                insertion_point = num_comps;

            // The contents of a SEQUENCE must be constructed.
            if (!coder.isConstructed())
            {
                throw new DecoderException (ExceptionDescriptor._expec_constr_fnd_prim, null);
            }

            //
            // TAG is SEQ: read the contents and match each element to the
            // corresponding field until the end of the contents is reached
            //
            while (true)
            {
                if (definite)
                {
                    long count = istrm.count();
                    // Bytes consumed since the last check are subtracted from length. With 10
                    // bytes left and a 4-byte element just read, 6 remain, and the loop ends once
                    // this reaches 0.
                    length -= (count - mark);
                    mark = count;
                    if (length <= 0)
                    {
                        break;
                    }
                }

                coder.decodeTag (istrm);
                final short tag = coder.getTag();
                coder.decodeLength (istrm);
                sublen = coder.getLength();

                // In indefinite form, tag 0 with length 0 is end-of-contents. Tag 0 with any other
                // length is a nonstandard end marker.
                if (!definite && tag == 0)
                {
                    if (sublen == 0)
                    {
                        break;
                    }
                    throw new DecoderException (ExceptionDescriptor._non_std_eoc, null);
                }

                // In definite form, an end-of-contents pair is not allowed inside the contents.
                if (tag == 0 && sublen == 0)
                {
                    throw new DecoderException (ExceptionDescriptor._expect_tag, null);
                }

                // Every field has been passed here. Only an extensible type at its extension
                // position accepts more elements, and those are skipped.
                if (next_field >= num_comps)
                {
                    if (isExtensible && next_field == insertion_point - insertion_adj)
                    {
                        skipContents (coder, istrm, obj); // unknown extension
                        continue;
                    }
                    else
                    {
                        throw new DecoderException (ExceptionDescriptor._unknown_field, null, coder.formatTag (tag));
                    }
                }
                TagDecoder td = decoders.getTagDecoder (next_field, coder.getProject());
                // Without a tag decoder, the element is assigned to next_field by position alone,
                // whatever its tag.
                if (td == null ||
                    td.count() == 0) //no validation possible
                {
                    index = next_field;
                }
                else
                {
                    // A negative index means the tag matches no field known to the decoder for
                    // next_field.
                    index = td.getFieldIndex(tag);
                    if (index < 0)
                    {
                        if (isExtensible)
                        {
                            // Before the insertion point, an unknown tag is accepted as an
                            // extension only if every field up to the insertion point is optional
                            // or defaulted. Those fields are passed over.
                            if (next_field < insertion_point)
                            {
                                //verify that previous fields are optional
                                while (next_field < insertion_point - insertion_adj)
                                {
                                    fieldInfo = fields.getFieldInfo(next_field);
                                    if (!fieldInfo.isOptional() &&
                                        !fieldInfo.hasDefault())
                                    {
                                        throw new DecoderException (ExceptionDescriptor._unknown_field, null,
                                                                    coder.formatTag (tag));
                                    }
                                    ++next_field;
                                }
                            }
                            else if (next_field > insertion_point)
                            {
                                // Past the insertion point, an unknown tag cannot be treated as an
                                // extension.
                                throw new DecoderException (ExceptionDescriptor._unknown_field, null, coder.formatTag (tag));
                            }

                            skipContents (coder, istrm, obj); // unknown extension
                            continue;
                        }
                        else if (td.count() == 1)
                            throw new DecoderException (ExceptionDescriptor._tag_mismatch,
                                                        null, "expected tag" + coder.formatTag (td.getElement(0).getTag()));
                        else
                            throw new DecoderException (ExceptionDescriptor._tag_mismatch,
                                                        null, coder.formatTag (tag));
                    }
                }
                // Fields between next_field and index are passed over without a check here, and
                // decoding resumes after the matched field.
                next_field = index + 1; // next expected context tag
                fieldInfo = fields.getFieldInfo(index);
                if (fieldInfo.isRemoved())
                {
                    // A field marked removed may not appear in the encoding. Its name is added to
                    // the context trace of the exception.
                    DecoderException de = new DecoderException (ExceptionDescriptor._ber_field_removed, null);
                    de.appendToContextTrace ("field '" + fieldInfo.getFieldName() + "'");
                    throw de;
                }
                itype = fieldInfo.getTypeInfo(coder.getProject());
                // The component is stored by field id, which can differ from the position used for
                // matching.
                index = fieldInfo.getFieldId();
                trace(coder, fieldInfo.getFieldName());
                // Passing true tells decodeValue that the tag and length are already read.
                objValue = coder.decodeValue (obj.createInstance (index), itype, istrm,
                                              fieldInfo, -1, true);

                obj.setComponent (objValue, index);
            } // while

            // incomplete SEQUENCE: the next field is either omitted or extension
            if (isExtensible && next_field > 0 && next_field < num_comps)
            {
                // startedExtension records whether the last decoded field is a group. Together
                // with isGroup on the next field, it decides whether decoding stopped inside a
                // group.
                boolean startedExtension = fields.getFieldInfo(next_field - 1).isGroup();
                fieldInfo = fields.getFieldInfo(next_field);
                if (fieldInfo.isGrouped() &&
                    fieldInfo.isGroup(startedExtension)) // remaining fields of the same group
                {
                    do
                    {
                        // Within the stopped group, each later member must be optional or
                        // defaulted, or _ber_mandatory_field_in_group is thrown.
                        if (!fieldInfo.isOptional() && !fieldInfo.hasDefault())
                            throw new DecoderException
                                (
                                 ExceptionDescriptor._ber_mandatory_field_in_group,
                                 "field '" + fieldInfo.getFieldName() + "'"
                                 );
                        ++next_field;
                    }
                    while (next_field < num_comps &&
                           (fieldInfo = fields.getFieldInfo(next_field)).isGroup(startedExtension));
                }
            }

            // iterate through the remaining fields and verify that they are optional
            while (next_field < num_comps)
            {
                fieldInfo = fields.getFieldInfo(next_field++);
                // Extension fields may be missing too. Any other absent field without OPTIONAL or
                // DEFAULT raises _field_omit with its name.
                if (!fieldInfo.isOptional() &&
                    !fieldInfo.hasDefault() &&
                    !fieldInfo.isExtension())
                {
                    throw new DecoderException (ExceptionDescriptor._field_omit,
                                                "field '" + fieldInfo.getFieldName() + "'");
                }
            }
            // The scope opened at the start is closed only on this successful path.
            if (hasScope)
                coder.closeScope(type);
        }
        catch (Exception e)
        {
            // Every exception, including the DecoderExceptions thrown above, goes through
            // wrapException.
            throw DecoderException.wrapException (e);
        }

        return jData;
    }

//----------------------------------------------------------------------
    /**
     *  Returns the shared instance of this class.
     */
    static BerPrimitive createInstance ()
    {
        return c_primitive;
    }

}
