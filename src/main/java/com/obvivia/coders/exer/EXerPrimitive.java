package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

/**
 * Base of the E-XER primitives: each encodes and decodes the contents of the values of one kind
 * of type, following the encoding instructions of the type. {@link EXerCoder} answers each
 * <code>getPrimitive</code> with the shared instance (the <code>c_primitive</code>) for the data
 * class, and writes and reads the element tags (or the attribute) around the contents.
 *
 * @see EXerCoder
 */
abstract class EXerPrimitive
{
    protected EXerPrimitive()
    {
    }

    /**
     * Encodes the contents of a value: the text and elements between its start tag and its end
     * tag, or the text of the attribute that holds it.
     *
     * @param coder  the coder instance to use for the encoding process
     * @param data  the object instance being encoded
     * @param info  a metadata construct which describes the type being encoded
     * @param out  the writer of the encoding
     * @exception EncoderException a run time exception has occurred in the encoding phase
     */
    protected abstract void encode(EXerCoder coder, AbstractData data, TypeInfo info,
                                   EXerWriter out)
        throws EncoderException;

    /**
     * Decodes the contents of a value. The start tag of the value has been read when this is
     * called (or the attribute that holds it selected); its end tag is left to the caller.
     *
     * @param coder  the coder instance to use for the decoding process
     * @param data  the object instance to decode into
     * @param info  a metadata construct to use for decoding the stream
     * @param in  the input stream from which to read encoded data
     * @return a decoded object instance, which may be another than data
     * @exception DecoderException a run time exception has occurred in the decoding phase
     * @exception IOException an I/O error has occurred in the decoding phase
     */
    protected abstract AbstractData decode(EXerCoder coder, AbstractData data, TypeInfo info,
                                           EXerReader in)
        throws DecoderException, IOException;

    /**
     * Tells whether the values of this primitive are written as XML value lists (an empty
     * element, such as <code>&lt;true/&gt;</code>), so that a SEQUENCE OF or SET OF of them writes
     * its elements without element tags of their own.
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
     * Tells whether the values of this primitive are open types, which a SEQUENCE or SET reads
     * with their element when they are UNTAGGED.
     *
     * @return false; the open type overrides it.
     */
    boolean isOpenType()
    {
        return false;
    }

    /**
     * Tells whether a value may be left out of its element in favour of the DEFAULT-FOR-EMPTY
     * value of its type (X.693), which the decoder takes for an empty element.
     *
     * @param data  the value being encoded
     * @param info  the type of the value
     * @param defaultValue  the value of DEFAULT-FOR-EMPTY
     * @return true if the value equals the default value
     */
    boolean checkDefaultForEmpty(AbstractData data, TypeInfo info, AbstractData defaultValue)
    {
        return defaultValue.equals(data);
    }
}
