package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BOOLEAN;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * XerBOOLEAN class.
 *
 * @see XerCoder
 */


class XerBOOLEAN extends XerPrimitive
{
    //
    // Class variable initialization
    //

    static XerBOOLEAN c_primitive = new XerBOOLEAN();

    /**
     * Constructor
     */

    protected XerBOOLEAN()
    {
    }

    /**
     * Encodes the BOOLEAN type into XER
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
        // The value is written as an empty element named "true" or "false", with no character
        // content.
        ostr.emptyElement(((BOOLEAN) typedval).booleanValue() ? "true" : "false");
    }

    /**
     * Decodes XER data for the BOOLEAN type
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
        BOOLEAN dest = (BOOLEAN) typedval;
        boolean value;
        // The value must come as an empty-element tag. The name is compared case-sensitively, and
        // anything but the exact words "true" or "false" fails with the offending token in the
        // message.
        String tag = coder.decodeEmptyElementTag(istr);

        if (tag.equals("true")) value = true;
        else if (tag.equals("false")) value = false;
        else throw new DecoderException(ExceptionDescriptor._xml_invalid_bool, null,
                 "got " + coder.formatToken());

        dest.setValue(value);

        return typedval;
    }

    /**
     * A BOOLEAN value is written as its own XML tag and not as text.
     */
    public boolean isXMLValueList()
    {
        return true;
    }
}
