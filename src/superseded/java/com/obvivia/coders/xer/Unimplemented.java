package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Unimplemented class.  Contains methods that are "not implemented" in XER
 * specifications -- can be used as a place-holder for ASN.1 constructs that aren't supported in XER.
 */

class Unimplemented extends XerPrimitive
{
    //
    // Class variable initialization
    //

    static Unimplemented c_primitive = new Unimplemented();

    /**
     * Constructor
     */

    protected Unimplemented()
    {
    }

    /**
     * Informs the coder that the encoder is not implemented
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
        // This encoder always fails. The message is added only to tell a component left undecoded
        // by deferred decoding apart from other unsupported types.
        String msg = null;
        //
        // If deferred component was not decoded, it should not be re-encoded
        //
        if (typedval instanceof DeferredComponent) {
            // A value that was deferred and never decoded cannot be re-encoded through this path.
            msg = "a type with DeferDecoding directive";
        } 

        throw new EncoderException(ExceptionDescriptor._xml_not_implemented, null, msg);
    }

    /**
     * Informs the coder that the decoder is not implemented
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
        // Decoding a type placed here always fails, and no input is consumed before the exception.
        throw new DecoderException(ExceptionDescriptor._xml_not_implemented, null);
    }
}
