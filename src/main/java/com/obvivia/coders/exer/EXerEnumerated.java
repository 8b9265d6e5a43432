/*
 * Writes and reads ENUMERATED values in one of three forms. USE-NUMBER writes the ordinal as
 * digits; TEXT or modified encodings write the enumerator name as character data; otherwise the
 * value is an empty element named after the enumerator. NAMELIST swaps in XML names for the type's
 * names, and decoding uses the same list to turn a name back into an index and then a value. Names
 * with no match fall back to the value's unknown enumerator, if it has one. isXMLValueList returns
 * true, which lets a container codec write these values without a tag per element.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * XER primitive codec for ASN.1 ENUMERATED data.
 */
final class EXerEnumerated extends EXerPrimitive
{
    /**
     * Get codec singleton object.
     */
    static EXerPrimitive getInstance()
    {
        return c_primitive;
    }

    protected void encode(EXerCoder coder, AbstractData value, TypeInfo td,
            EXerWriter xml) throws EncoderException
    {
        try
        {
            Enumerated en = (Enumerated) value;
            EnumeratedInfo eninfo = (EnumeratedInfo) td;

            // A value that holds an unknown enumerator cannot be written, because it has no name
            // or number in the type.
            if (en.isUnknownEnumerator())
            {
                throw new EncoderException(ExceptionDescriptor._not_enumerated, null);
            }

            long ordValue = en.longValue();

            // Nor has a value that is none of the enumerations of the type.
            if (eninfo.getEnumerationList().getIndex(ordValue) < 0)
            {
                throw new EncoderException(ExceptionDescriptor._not_enumerated, null,
                    "value = " + ordValue);
            }

            if (coder.tracingEnabled())
            {
                // Tracing shows the type's own member name, even when NAMELIST changes the name
                // that is written.
                String name = eninfo.getEnumerationList().getMemberName(ordValue);
                coder.trace(new EXerTraceContents(name));
            }

            XTags tags = coder.getXERInstructions(td);

            if ((tags != null) && tags.isUseNumber())
            {
                xml.characters(Long.toString(ordValue));
            }
            else
            {
                MemberList enlist = eninfo.getEnumerationList();

                // NAMELIST swaps the list used to find the name, but the lookup is still by
                // ordinal value; value 2 is written as whatever XML name is paired with 2.
                if ((tags != null) && tags.hasNamelist())
                {
                    XTagsProperties xprops = tags.getProperties();
                    enlist = xprops.getXMLNames();
                }

                String ename = enlist.getMemberName(ordValue);

                if ((tags != null) && (tags.isModifiedEncodings() || tags.isText()))
                {
                    xml.characters(ename);
                }
                else
                {
                    xml.emptyElement(ename, null);
                }
            }
        }
        catch (Exception e)
        {
            throw EncoderException.wrapException(e);
        }
    }

    protected AbstractData decode(EXerCoder coder, AbstractData value, TypeInfo td,
            EXerReader xml) throws DecoderException, IOException
    {
        int pos;
        XTags tags = coder.getXERInstructions(td);
        Enumerated en = (Enumerated) value;
        String name = null;
        EnumeratedInfo eninfo = (EnumeratedInfo) td;
        MemberList enlist;
        int enidx;

        // USE-NUMBER text is parsed as a long and looked up by value; text that is not a number
        // raises not_enumerated with the text as detail.
        if ((tags != null) && tags.isUseNumber())
        {
            pos = 81;

            enlist = eninfo.getEnumerationList();
            name = coder.getString(xml, pos);

            try
            {
                enidx = enlist.getIndex(Long.parseLong(name));
            }
            catch (NumberFormatException nfe)
            {
                throw new DecoderException(ExceptionDescriptor._not_enumerated, null, name);
            }
        }
        else
        {
            enlist = ((tags != null) && tags.hasNamelist()) ?
                    (MemberList) tags.getProperties().getXMLNames() :
                    eninfo.getEnumerationList();

            // check for embed values
            if ((tags != null) && (tags.isModifiedEncodings() || tags.isText()))
            {
                // The option bits for getString start at 17 and add bits for TEXT whitespace
                // handling or for the absence of TEXT. TEXT with collapse gives 17|0x40 = 81, the
                // same value as for USE-NUMBER. Without TEXT and without MODIFIED-ENCODINGS it
                // gives 17|0x40|8 = 89.
                pos = 17;

                if (!tags.isText())
                {
                    pos |= 0x40;

                    if (!tags.isModifiedEncodings())
                        pos |= 8;
                }
                else
                {
                    if (tags.isWhitespaceCollapse())
                    {
                        pos |= 0x40;
                    }
                    else if (tags.isWhitespaceReplace())
                    {
                        pos |= 0x20;
                    }
                }

                name = coder.getString(xml, pos);
                enidx = resolveName(enlist, name);
            }
            else
            {
                ETokenizer.Tag tag;

                // ensure that there are no attributes
                if (coder.mTag.numberOfAttributes() > 0)
                {
                    coder.checkAttributes(td, tags);
                }

                // get empty-element tag
                tag = coder.decodeEmptyElementTag(xml);

                // A missing empty-element tag leaves the name null and the index -1, so decoding
                // falls into the unknown-enumerator path or fails with a null detail.
                if (tag != null)
                {
                    if (tag.numberOfAttributes() > 0)
                    {
                        coder.checkAttributes(td, tags);
                    }

                    name = tag.getName();
                    enidx = resolveName(enlist, name);
                }
                else
                {
                    name = null;
                    enidx = -1;
                }
            }
        }

        // value is unknown enumeration value
        if (enidx == -1)
        {
            // The unknown enumerator object replaces en and becomes the result.
            AbstractData uevalue = en.getUnknownEnumerator();

            if (uevalue == null)
            {
                throw new DecoderException(ExceptionDescriptor._not_enumerated, null, name);
            }

            en = (Enumerated) uevalue;
        }
        else
        {
            // The index is mapped back through the same list it was found in, so with NAMELIST the
            // value comes from the XML-names list. The result is whatever lookupValue returns, not
            // necessarily the object that was passed in.
            long lval = enlist.getValue(enidx);
            en = (Enumerated) en.lookupValue(lval);
        }

        if (coder.tracingEnabled())
            coder.trace(new EXerTraceContents(name));

        return en;
    }

    /**
     * Returning true tells a container codec that these values can be written without their own
     * element tag.
     */
    public boolean isXMLValueList()
    {
        return true;
    }

    /**
     * A linear, case-sensitive search in which the first exact match wins and no match returns -1.
     * The name must not be null, because it is the receiver of equals.
     */
    protected int resolveName(MemberList enlist, String name)
    {

        int i, n = enlist.count();

        for (i = 0; i < n; i++)
        {
            String cname = enlist.getMember(i).getName();

            if (name.equals(cname))
            {
                return i;
            }
        }
        return -1;
    }

    static EXerPrimitive c_primitive = new EXerEnumerated();
}
