/*
 * Encodes and decodes CHOICE values in XER. Encoding checks that the chosen flag is the 1-based
 * index of a known, non-removed alternative and passes that alternative to coder.encodeValue on
 * its own indented line. Decoding reads the alternative's tag, looks its name up among the fields,
 * decodes it with coder.decodeValue and stores the 1-based flag; an unknown name is skipped and
 * recorded as count + 1 only when the type is extensible. When the type info is a scope, the scope
 * is opened before the tag is read and closed after the alternative is decoded.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerChoice extends XerPrimitive {
    public static XerChoice c_primitive = new XerChoice();

    protected XerChoice() {
        super();
    }

    public void encode(XerCoder coder, AbstractData data, TypeInfo info,
                       XerWriter writer) throws EncoderException, IOException {
        try {

            Choice choice = (Choice) data;
            ChoiceInfo choiceInfo = (ChoiceInfo) info;
            Fields fields = choiceInfo.getFields();
            int count = fields.count();
            int flag = choice.getChosenFlag();
            // Flags are 1-based, so 0 or a negative flag means no alternative is chosen and is
            // rejected.
            if (flag < 1) {
                throw new EncoderException(ExceptionDescriptor._bad_choice, null, flag);
            }

            // If the flag is greater than the field count, it represents an extended field
            if (flag > count) {
                // For an extensible type a flag above count stands for an unknown extension, which
                // this path cannot write, so it fails with a relay error instead of a bad-choice
                // error.
                if (choiceInfo.isExtensible()) {
                    throw new EncoderException(ExceptionDescriptor._relay_error, null,
                            "relay-safe encoding has not been enabled");
                }
                throw new EncoderException(ExceptionDescriptor._bad_choice, null, flag);
            }

            // Try to get field metadata for this flag
            FieldInfo fieldInfo = fields.getFieldInfo(flag - 1);

            // If this field is marked as removed, we cannot encode the data
            if (fieldInfo.isRemoved()) {
                throw new EncoderException(ExceptionDescriptor._bad_choice, null, flag);
            }

            if (coder.tracingEnabled()) {
                coder.trace(new XerTraceField(fieldInfo.getFieldName()));
            }

            // The indent and newline here, with the undent and newline after, put the alternative
            // on its own deeper line and return to the outer level afterwards.
            coder.indent();
            coder.newline(writer);

            // The flag is passed on still 1-based, together with the field's own type info and
            // name.
            coder.encodeValue(choice.getTrueChosenValue(), fieldInfo.getTypeInfo(), writer, fieldInfo, flag, fieldInfo.getFieldName());

            coder.undent();
            coder.newline(writer);
        } catch (MetadataException mx) {
            throw EncoderException.wrapException(mx);
        }
    }

    public AbstractData decode(XerCoder coder, AbstractData data,
                               TypeInfo info, XerReader reader) throws DecoderException,
            IOException {
        try {
            Choice choice = (Choice) data;
            ChoiceInfo choiceInfo = (ChoiceInfo) info;
            Fields fields = choiceInfo.getFields();
            int count = fields.count();

            String name;
            // A choice must hold one child element, so an empty element is rejected. In a list the
            // choice has no element of its own (X.693): the tag pushed back is the alternative's.
            if (coder.isEmptyElement() && !coder.isPushedBack()) {
                throw new DecoderException(ExceptionDescriptor._xml_start_tag_expected, null, "got " + coder.formatToken());
            }

            if (info.isScope()) {
                coder.openScope(info);
            }

            // Read the element name
            OpenTypeDecoderStream optr;
            // An existing OpenTypeDecoderStream is reused; otherwise one is wrapped around reader
            // only for reading the tag, while skipping and decoding are passed reader itself.
            if (reader instanceof OpenTypeDecoderStream) {
                optr = (OpenTypeDecoderStream) reader;
            } else {
                optr = new OpenTypeDecoderStream(reader);
            }
            name = coder.decodeTag(optr);
            // The index is 0-based or -1; removed fields still match by name, so they are rejected
            // below with a field-removed error rather than an unknown-field one.
            int i = getFieldIndex(fields, name);
            if (i < 0) {
                // Unknown names are fatal unless the type is extensible; in that case the contents
                // are skipped and the flag becomes count + 1, e.g. 4 for a type with 3 fields.
                if (!choiceInfo.isExtensible()) {
                    throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, name);
                }
                // Skip unknown contents
                skipContents(coder, reader, optr, choice);

                // Return unknown alternative indicator
                choice.setChosenFlag(count + 1);
            } else {
                FieldInfo fieldInfo = fields.getFieldInfo(i);
                // Turns the 0-based index into the 1-based flag used by createInstance,
                // decodeValue and setChosenFlag, e.g. the first field gets flag 1.
                i++;
                if (fieldInfo.isRemoved()) {
                    String field = "field '" + fieldInfo.getFieldName() + "'";
                    throw new DecoderException(ExceptionDescriptor._ber_field_removed, field);
                }
                AbstractData fieldData = choice.createInstance(i);

                if (coder.tracingEnabled()) {
                    coder.trace(new XerTraceField(fieldInfo.getFieldName()));
                }

                choice.setChosenValue(coder.decodeValue(fieldData, fieldInfo.getTypeInfo(), reader, fieldInfo, i, name, true));
                choice.setChosenFlag(i);
            }

            if (info.isScope()) {
                coder.closeScope(info);
            }

        } catch (MetadataException mx) {
            throw DecoderException.wrapException(mx);
        }
        return data;
    }

    /**
     * Linear search by exact field name; if names repeat, the first match wins.
     */
    int getFieldIndex(Fields fields, String name) throws MetadataException {
        int i, fieldCount = fields.count();
        for (i = 0; i < fieldCount; i++) {
            if (name.equals(fields.getFieldInfo(i).getFieldName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This version passes only reader and true to coder.skipContents.
     */
    protected void skipContents(XerCoder coder, XerReader reader,
                                OpenTypeDecoderStream optr, Choice choice) throws DecoderException,
            IOException {
        coder.skipContents(reader, true);
    }

    public boolean isXMLValueList() {
        return true;
    }

    /**
     * Answers true, matching the newline calls that encode makes around the alternative.
     */
    boolean doesNewline() {
        return true;
    }
}
