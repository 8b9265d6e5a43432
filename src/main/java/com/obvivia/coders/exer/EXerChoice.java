package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XNamespace;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * E-XER primitive codec for ASN.1 CHOICE data.
 * <p>
 * The chosen alternative is written as an element named after it (or without an element of its
 * own when it is UNTAGGED). With USE-TYPE the alternative is the content of the CHOICE's element,
 * the type attribute of the control namespace naming it unless it is the first; with USE-UNION it
 * is text that the decoder recognizes, named by the type attribute only where its text could be
 * taken for an earlier alternative (X.693).
 */
final class EXerChoice extends EXerPrimitive
{
protected void encode(EXerCoder coder, AbstractData value, TypeInfo td, EXerWriter xml)
    throws EncoderException
{
    try
    {
        Choice choice = (Choice)value;
        ChoiceInfo cinfo = (ChoiceInfo)td;
        Fields fields = cinfo.getFields();
        int flag = choice.getChosenFlag();

        // Flags are 1-based; a flag past the fields is an unknown extension, which has no name.
        // E-XER has no relay-safe CHOICE primitive to write it back, so an extensible type gets
        // the relay error of the other coders.
        if (flag > fields.count() && cinfo.isExtensible())
            throw new EncoderException(ExceptionDescriptor._relay_error, null,
                "relay-safe encoding has not been enabled");
        if (flag < 1 || flag > fields.count())
            throw new EncoderException(ExceptionDescriptor._bad_choice, null, flag);

        FieldInfo finfo = fields.getFieldInfo(flag - 1);
        TypeInfo ftype = finfo.getTypeInfo();
        XTags tags = coder.getXERInstructions(td);

        if (finfo.isRemoved())
            throw new EncoderException(ExceptionDescriptor._bad_choice, null, flag);

        if (coder.tracingEnabled())
            coder.trace(new EXerTraceField(finfo.getFieldName()));

        if ((tags != null) && (tags.isUseType() || tags.isUseUnion()))
        {
            boolean typeAttr = coder.getOriginalIndex(tags, flag - 1) > 0 &&
                (tags.isUseType() || coder.isConflict(tags, flag - 1));

            // no attribute can go into an attribute value (filter bit 0x40)
            if (typeAttr && (xml.getReplacementFilter() & 0x40) == 0)
            {
                XNamespace control = coder.getControlNamespace();
                XNamespace ns = coder.getElementNamespace(ftype);

                xml.startAttribute("type", control);
                xml.writeQName(ns, coder.getElementName(ftype, true, finfo.getFieldName()));
                xml.endAttribute("type", control);
            }
            coder.encodeValue(choice.getTrueChosenValue(), ftype, xml, finfo, -1, null, null);
        }
        else
        {
            String name = coder.getElementName(ftype, false, finfo.getFieldName());

            // the element of the alternative goes on a line of its own
            if (name != null)
                xml.addNewline();
            coder.encodeValue(choice.getTrueChosenValue(), ftype, xml, finfo, -1, name,
                coder.getElementNamespace(ftype));
            if (name != null)
                xml.addNewline();
        }
    }
    catch (EncoderException e)
    {
        throw e;
    }
    catch (Exception e)
    {
        throw EncoderException.wrapException(e);
    }
}

protected AbstractData decode(EXerCoder coder, AbstractData value, TypeInfo td,
    EXerReader xml) throws DecoderException, IOException
{
    try
    {
        Choice choice = (Choice)value;
        ChoiceInfo cinfo = (ChoiceInfo)td;
        Fields fields = cinfo.getFields();
        XTags tags = coder.getXERInstructions(td);
        int index;

        if (td.isScope())
            coder.openScope(td);

        if ((tags != null) && (tags.isUseType() || tags.isUseUnion()))
        {
            index = typeAttribute(coder, fields, xml);

            if (tags.isUseType())
            {
                if (index < 0)
                    index = firstAlternative(tags);
                setAlternative(coder, choice, fields, index, xml, null, true);
            }
            else
                decodeUnion(coder, choice, fields, tags, index, xml);
        }
        else
        {
            ETokenizer.Tag tag = coder.decodeStartTag(xml);
            int untagged = -1;

            index = -1;
            for (int i = 0; i < fields.count(coder.getProject()) && index < 0; i++)
            {
                FieldInfo finfo = fields.getFieldInfo(i);
                TypeInfo ftype = finfo.getTypeInfo(coder.getProject());
                XTags ftags = coder.getXERInstructions(ftype);

                if ((ftags != null) && ftags.isUntagged())
                {
                    if (untagged < 0)
                        untagged = i;
                }
                else if (tag.getLocalName().equals(
                             coder.getElementName(ftype, false, finfo.getFieldName()))
                         && tag.getNamespace() == coder.getElementNamespace(ftype))
                    index = i;
            }

            if (index >= 0)
                setAlternative(coder, choice, fields, index, xml, tag, true);
            else if (untagged >= 0)
            {
                // the element belongs to the alternative without an element of its own
                coder.pushbackToken();
                setAlternative(coder, choice, fields, untagged, xml, null, false);
            }
            else if (cinfo.isExtensible())
            {
                // an unknown extension: skipped, and told by a flag past the fields
                coder.skipContents(xml);
                choice.setChosenFlag(fields.count(coder.getProject()) + 1);
            }
            else
                throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null,
                    tag.getName());
        }

        if (td.isScope())
            coder.closeScope(td);
        return choice;
    }
    catch (MetadataException e)
    {
        throw DecoderException.wrapException(e);
    }
}

/**
 * A SEQUENCE OF or SET OF writes the element of the alternative without an element of its own
 * around it (an XMLValueList, X.693), unless USE-TYPE or USE-UNION leaves no such element.
 */
public boolean isXMLValueList()
{
    return true;
}

/**
 * Decodes the alternative at a position into the choice.
 */
private void setAlternative(EXerCoder coder, Choice choice, Fields fields, int index,
    EXerReader xml, ETokenizer.Tag tag, boolean tagRead)
    throws DecoderException, MetadataException
{
    FieldInfo finfo = fields.getFieldInfo(index);

    if (finfo.isRemoved())
        throw new DecoderException(ExceptionDescriptor._ber_field_removed,
            "field '" + finfo.getFieldName() + "'");
    if (coder.tracingEnabled())
        coder.trace(new EXerTraceField(finfo.getFieldName()));

    choice.setChosenValue(coder.decodeValue(choice.createInstance(index + 1),
        finfo.getTypeInfo(coder.getProject()), xml, finfo, index + 1, tag, tagRead));
    choice.setChosenFlag(index + 1);
}

/**
 * Tries the alternatives of a USE-UNION value in their order until one decodes its text, or
 * decodes the alternative the type attribute names.
 */
private void decodeUnion(EXerCoder coder, Choice choice, Fields fields, XTags tags, int index,
    EXerReader xml) throws DecoderException, IOException, MetadataException
{
    DecoderException failure = null;
    int count = fields.count(coder.getProject());

    coder.startDecodingUnion();
    coder.startDecodeUnionValue(xml);
    try
    {
        if (index >= 0)
        {
            setAlternative(coder, choice, fields, index, xml, null, true);
            return;
        }
        for (int i = 0; i < count; i++)
        {
            try
            {
                setAlternative(coder, choice, fields, alternativeAt(tags, i), xml, null, true);
                return;
            }
            catch (DecoderException e)
            {
                failure = e;
                coder.rewindUnionValue();
            }
        }
        throw (failure != null) ? failure
            : new DecoderException(ExceptionDescriptor._xml_item_mismatch, null, "CHOICE");
    }
    finally
    {
        coder.endDecodeUnionValue();
    }
}

/**
 * Returns the alternative named by the type attribute of the start tag, or -1 without one.
 */
private int typeAttribute(EXerCoder coder, Fields fields, EXerReader xml)
    throws DecoderException, IOException, MetadataException
{
    ETokenizer.Tag tag = coder.mTag;
    XNamespace control = coder.getControlNamespace();

    if (coder.decodingAttribute() || tag == null || control == null)
        return -1;

    for (int a = 0; a < tag.numberOfAttributes(); a++)
    {
        XNamespace ns = tag.getAttributeNamespace(a);

        if (ns != null && tag.getAttributeName(a).equals("type")
            && (ns == control || ns.getURI().equals(control.getURI())))
        {
            coder.selectAttribute(a);
            EXerCoder.XMLQName qname;
            try
            {
                qname = coder.parseQName(coder.getString(xml, 0x40));
            }
            finally
            {
                coder.doneAttribute();
            }

            for (int i = 0; i < fields.count(coder.getProject()); i++)
            {
                FieldInfo finfo = fields.getFieldInfo(i);
                TypeInfo ftype = finfo.getTypeInfo(coder.getProject());

                if (qname.getLocalName().equals(
                        coder.getElementName(ftype, true, finfo.getFieldName()))
                    && qname.getNs() == coder.getElementNamespace(ftype))
                    return i;
            }
            throw new DecoderException(ExceptionDescriptor._xml_invalid_element, null,
                qname.getLocalName());
        }
    }
    return -1;
}

/**
 * Returns the alternative that stands at a position of the encoding order.
 */
private static int alternativeAt(XTags tags, int position)
{
    XTagsProperties props = tags.getProperties();
    int[] order = (props == null) ? null : props.getFieldOrder();

    return (order == null) ? position : order[position];
}

private static int firstAlternative(XTags tags)
{
    return alternativeAt(tags, 0);
}

static EXerPrimitive c_primitive = new EXerChoice();
}
