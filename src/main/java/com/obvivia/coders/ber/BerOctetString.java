/*
 * Writes and reads the contents octets of an OCTET STRING for the BER coder, taking one of two
 * paths by value class. A HugeOctetString is copied to and from byte storage, and any other value
 * is handled as an in-memory OctetString byte array. In both paths the object passed to decode is
 * filled in and returned.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.asn1.OctetString;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  This is the ASN.1 OCTSTR type, also for values held in storage (HugeOctetString).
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
        if (jData instanceof HugeOctetString)
        {
            // A value with no storage attached writes nothing and returns 0. Otherwise every byte
            // in storage is written and that count is returned, with no trace.
            ByteStorage storage = ((HugeOctetString)jData).byteStorageValue();
            return (storage == null) ? 0 : coder.writeStorage (storage, storage.getSize(), ostrm);
        }
        OctetString obj = (OctetString)jData;
        // Writes the first getSize() bytes of the value; an empty string writes nothing and
        // returns 0.
        int e_len = obj.getSize();

        // The trace shows the same e_len bytes that are about to be written, cut off at the
        // coder's trace limit.
        if (coder.tracingEnabled())
            coder.trace (new BerTraceContents (Debug.debugOctets (obj.byteArrayValue(), 0, e_len,
                                                                  coder.getTraceLimit())));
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
        // Values kept in storage are read straight into new byte storage and return early, without
        // the trace the array path makes.
        if (jData instanceof HugeOctetString)
        {
            ((HugeOctetString)jData).setValue (coder.decodeByteStorage (istrm, false, jData));
            return jData;
        }
        OctetString obj = (OctetString) jData;
        // The decoded bytes replace the object's value, so the caller's instance is changed in
        // place rather than copied.
        obj.setValue (coder.decodeBytes (istrm, false, true));
        if (coder.tracingEnabled())
            coder.trace (new BerTraceContents (Debug.debugOctets (obj.byteArrayValue(), 0,
                                                                  obj.getSize(), coder.getTraceLimit())));
        return obj;
    }

} // BerOctetString
