package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OctetString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  This is the ASN.1 OCTSTR type.
 */
public class BerOctetString
extends BerPrimitive
{
//----------------------------------------------------------------------
// STATIC VARIABLES
//----------------------------------------------------------------------
    public static BerOctetString c_primitive = new BerOctetString();

//----------------------------------------------------------------------
// PUBLIC METHODS
//----------------------------------------------------------------------
    protected BerOctetString()
    {
    }

    public long encode (BerCoder coder, AbstractData jData, TypeInfo type,
                        OutputStream ostrm)
        throws EncoderException, IOException
    {
        long length = 0;
        OctetString obj = (OctetString)jData;
        // Writes the first getSize() bytes of the value; an empty string writes nothing and
        // returns 0.
        int e_len = obj.getSize();

        if (e_len > 0)
        {
            length += coder.writeBytes (obj.byteArrayValue(), e_len, ostrm);
        }
        return length;
    }

//----------------------------------------------------------------------
    public AbstractData decode (BerCoder coder, AbstractData jData,
                                TypeInfo type, DecoderInputStream istrm)
        throws DecoderException, IOException
    {
        OctetString obj = (OctetString) jData;
        obj.setValue (coder.decodeBytes (istrm, false, true));
        return obj;
    }

} // BerOctetString
