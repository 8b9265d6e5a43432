package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * Base of the XER primitives: each encodes and decodes the contents of the values of one kind of
 * type. {@link XerCoder} answers each <code>getPrimitive</code> with the shared instance (the
 * <code>c_primitive</code>) for the data class, and writes and reads the element tags around the
 * contents.
 *
 * @see XerCoder
 */
abstract class XerPrimitive
{
    protected XerPrimitive()
    {
    }

    /**
     * Encodes the contents of a value, the text between its start tag and its end tag.
     *
     * @param coder  the coder instance to use for the encoding process
     * @param data  the object instance being encoded
     * @param info  a metadata construct which describes the type being encoded
     * @param out  the output stream to be used for building the encoded token sequence
     * @exception EncoderException a run time exception has occurred in the encoding phase
     * @exception IOException an I/O error has occurred in the encoding phase
     */
    public abstract void encode(XerCoder coder, AbstractData data, TypeInfo info, XerWriter out)
        throws EncoderException, IOException;

    /**
     * Decodes the contents of a value. The start tag of the value has been read when this is
     * called; its end tag is left to the caller.
     *
     * @param coder  the coder instance to use for the decoding process
     * @param data  the object instance to decode into
     * @param info  a metadata construct to use for decoding the stream
     * @param in  the input stream from which to read encoded data
     * @return a decoded object instance
     * @exception DecoderException a run time exception has occurred in the decoding phase
     * @exception IOException an I/O error has occurred in the decoding phase
     */
    protected abstract AbstractData decode(XerCoder coder, AbstractData data, TypeInfo info,
                                           XerReader in)
        throws DecoderException, IOException;

    /**
     * Tells whether the values of this primitive are written as XML value lists (an empty
     * element, such as <code>&lt;true/&gt;</code>, or the element of a CHOICE alternative), so
     * that a SEQUENCE OF or SET OF of them writes its elements without element tags of their own.
     *
     * @return false; primitives with such values override it.
     */
    public boolean isXMLValueList()
    {
        return false;
    }

    /**
     * Tells whether the encoded contents of the values of this primitive are always empty, so
     * that a SEQUENCE OF or SET OF still wraps each of them in an element tag.
     *
     * @return false; NULL overrides it.
     */
    public boolean encodingIsEmpty()
    {
        return false;
    }

    /**
     * Tells whether the encoding of a value starts its own indented line, so that a SEQUENCE OF
     * or SET OF does not put each element on a line of its own.
     *
     * @return false; CHOICE overrides it.
     */
    boolean doesNewline()
    {
        return false;
    }
}
