/*
 * Encodes and decodes the ASN.1 NULL type, whose contents are always empty. encode writes at most
 * a zero length, and decode only checks that the received encoding is a primitive with no contents
 * octets.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  This is the ASN.1 NULL type.
 */
final class BerNull extends BerPrimitive
{
    //----------------------------------------------------------------------
    // STATIC VARIABLES
    //----------------------------------------------------------------------
    static BerNull c_primitive = new BerNull();

    //----------------------------------------------------------------------
    // CLASS METHODS
    //----------------------------------------------------------------------
    protected BerNull()
    {
    }

    //----------------------------------------------------------------------
    public long encode (BerCoder coder, AbstractData jdata, TypeInfo type,
                        OutputStream ostrm)
        throws EncoderException, IOException
    {
        // NULL has empty contents, so nothing is written and the contents length is 0; written
        // forwards, the length octet is written here.
        long length = coder.usingDefiniteLength() ? 0 : coder.encodeLength(0, ostrm);
        // Tracing records the value as the text NULL in both directions.
        if (coder.tracingEnabled())
            coder.trace (new BerTraceContents ("NULL"));
        // The result is 0 in definite-length mode, and otherwise the byte count that encodeLength
        // reported.
        return length;
    }

    //----------------------------------------------------------------------
    public AbstractData decode (BerCoder coder, AbstractData jdata,
                                TypeInfo type, DecoderInputStream istrm)
        throws DecoderException, IOException
    {
        // Any contents octets make the encoding invalid. Because the length check runs before the
        // primitive check, a constructed NULL with contents reports _inval_enc.
        if (coder.getLength() > 0)
            throw new DecoderException (ExceptionDescriptor._inval_enc, null);
        if (coder.isConstructed())
            throw new DecoderException (ExceptionDescriptor._expec_prim_fnd_constr, null);
        if (coder.tracingEnabled())
            coder.trace (new BerTraceContents ("NULL"));
        // Nothing is read into jdata, and the same object is returned.
        return jdata;
    }

} // BerNull
