package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.coders.Coder;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * XerChoice class.
 * <P>
 * Provides support for encoding the CHOICE types into XER
 */


class XerChoice extends XerPrimitive
{
    //
    // Class variable initialization
    //

    public static XerChoice c_primitive = new XerChoice();

    /**
     * Constructor
     */
    protected XerChoice()
    {
    }

    /**
     * Encodes the CHOICE types into XER
     *
     * @param coder  the coder instance to use for the encoding process
     * @param typedval  the object instance being encoded
     * @param typeinfo a metadata construct which describes the type being encoded
     * @param ostr  the output stream to be used for building the encoded token sequence
     * @exception EncoderException a run time exception has occurred in the encoding phase
     * @exception IOException an I/O error has occurred in the encoding phase
     */

    public void encode(XerCoder coder, AbstractData typedval, TypeInfo typeinfo, XerWriter ostr)
        throws EncoderException, IOException
    {
        try {
            Choice choice = (Choice) typedval;
            ChoiceInfo chinfo = (ChoiceInfo) typeinfo;
            Fields fields = chinfo.getFields();
            int count = fields.count();
            // The chosen flag is 1-based and field positions are 0-based. A flag below 1 means no
            // alternative is set.
            int index = choice.getChosenFlag();
            if (index < 1) {
                throw new EncoderException(ExceptionDescriptor._bad_choice, null, index);
            }
            else if (index > count) {
                // A flag above the known count stands for an unknown extension. It can be
                // re-encoded only with relay-safe encoding, which is not available on this path.
                if (chinfo.isExtensible()) {
                    // Encoding an unknown extension addition is not supported
                    // without relay-safe encoding
                    throw new EncoderException(ExceptionDescriptor._relay_error, null,
                        "relay-safe encoding has not been enabled");
                }
                else {
                    throw new EncoderException(ExceptionDescriptor._bad_choice, null, index);
                }
            }
            FieldInfo finfo = fields.getFieldInfo(index - 1);
            // An alternative marked removed can never be encoded, even if it is selected.
            if (finfo.isRemoved()) {
                throw new EncoderException(ExceptionDescriptor._bad_choice, null, index);
            }
            // The chosen alternative goes on its own indented line, and the closing tag goes on a
            // new line. doesNewline reports this layout to the caller.
            coder.indent();
            coder.newline(ostr);
            coder.encodeValue(choice.getTrueChosenValue(), finfo.getTypeInfo(),
                 ostr, finfo, index, finfo.getFieldName());
            coder.undent();
            coder.newline(ostr);
        }
        catch (MetadataException exc) {
            throw EncoderException.wrapException(exc);
        }
    }

    /**
     * Decodes XER data for the CHOICE types
     *
     * @param coder  the coder instance to use for the decoding process
     * @param typedval  the object instance to decode
     * @param typeinfo  a metadata construct to use for decoding the stream
     * @param istr  the input stream from which to read encoded data
     * @return a decoded object instance
     */

    public AbstractData decode(XerCoder coder, AbstractData typedval, TypeInfo typeinfo, XerReader istr)
        throws DecoderException, IOException
    {
        try {
            Choice choice = (Choice) typedval;
            ChoiceInfo chinfo = (ChoiceInfo) typeinfo;
            Fields fields = chinfo.getFields();
            int count = fields.count(coder.getProject());

            // A CHOICE must contain an element for its alternative, so an empty element such as
            // "<c/>" is rejected.
            if (coder.isEmptyElement()) {
                throw new DecoderException(ExceptionDescriptor._xml_start_tag_expected, null,
                    "got " + coder.formatToken());
            }
            // A scope opened here is closed below only after the alternative has been decoded
            // successfully.
            if (typeinfo.isScope()) {
                coder.openScope(typeinfo);
            }
            // An existing OpenTypeDecoderStream is reused instead of being wrapped a second time.
            OpenTypeDecoderStream xerIstr = (istr instanceof OpenTypeDecoderStream) ?
                    (OpenTypeDecoderStream) istr : new OpenTypeDecoderStream(istr);
            String tag = coder.decodeTag(xerIstr);
            int index = getFieldIndex(coder, fields, tag);

            if (index < 0) {
                // In an extensible CHOICE an unknown alternative is skipped and marked as count +
                // 1. That is the flag value the encoder treats as an unknown extension.
                if (chinfo.isExtensible()) {
                    // Unknown field, disregard
                    skipContents(coder, istr, xerIstr, choice);
                    choice.setChosenFlag(count + 1);
                }
                else {
                    throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, tag);
                }
            }
            else {
                FieldInfo finfo = fields.getFieldInfo(index);
                // The field position is turned into the 1-based chosen flag before the value is
                // created and recorded.
                index++;
                if (finfo.isRemoved()) {
                    String arg = "field '" + finfo.getFieldName() + "'";
                    throw new DecoderException(ExceptionDescriptor._ber_field_removed, arg);
                }
                choice.setChosenValue(coder.decodeValue(choice.createInstance(index),
                        finfo.getTypeInfo(coder.getProject()), istr, finfo, index, tag, true));
                choice.setChosenFlag(index);
            }
            if (typeinfo.isScope()) {
                coder.closeScope(typeinfo);
            }
        }
        catch (MetadataException exc) {
            throw DecoderException.wrapException(exc);
        }
        return typedval;
    }

    //
    //  Returns tag index or -1 if not found
    //

    int getFieldIndex(Coder coder, Fields fields, String tag)
        throws MetadataException
    {
        // The first field whose name matches exactly, case included, wins.
        int limit = fields.count(coder.getProject());
        FieldInfo finfo;

        for (int n = 0; n < limit; n++) {
            finfo = fields.getFieldInfo(n);
            if (tag.equals(finfo.getFieldName())) return n;
        }
        return -1;
    }

    //
    // Skips the contents of an unknown alternative of an extensible CHOICE.
    // Subclasses can override it.
    //

    protected void skipContents(XerCoder coder, XerReader istr, OpenTypeDecoderStream xerIstr,
        Choice choice)
        throws DecoderException, IOException
    {
        coder.skipContents(istr, true);
    }

    /**
     * @return true if this type has its own XML tags.
     */

    public boolean isXMLValueList()
    {
        return true;
    }

    /**
     * @return true if this primitive encoder does a newline as part of its encoding behavior.
     */

    boolean doesNewline()
    {
        return true;
    }
}
