/*
 * Encodes and decodes object identifier values as their raw contents octets, taken from
 * byteArrayValue and stored with setValue. Decoding reads exactly the declared length and rejects
 * empty, constructed, indefinite, oversized or unfinished encodings. Tracing shows
 * RelativeObjectIdentifier values separately from ordinary ones.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractObjectIdentifier;
import com.obvivia.asn1.RelativeObjectIdentifier;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

public class BerObjectIdentifier extends BerPrimitive
{
    public static BerObjectIdentifier c_primitive = new BerObjectIdentifier();

    protected BerObjectIdentifier()
    {
    }

    public long encode (BerCoder coder, AbstractData jData, TypeInfo type,
                        OutputStream ostrm)
        throws EncoderException, IOException
    {
        long length = 0;
        AbstractObjectIdentifier obj = (AbstractObjectIdentifier) jData;

        // The contents are the stored byte array as it is. In forward mode the length is written
        // from its size before the bytes.
        int e_len = obj.byteArrayValue().length;
        if (!coder.usingDefiniteLength())
            length += coder.encodeLength(e_len, ostrm);
        if (coder.tracingEnabled())
            traceContents(coder, obj);

        // An empty array writes no contents, so the result is only the length bytes, or 0 in
        // definite-length mode.
        if (e_len > 0)
        {
            length += coder.writeBytes(obj.byteArrayValue(), e_len, ostrm);
        }
        return length;
    }

    public AbstractData decode (BerCoder coder, AbstractData jData,
                                TypeInfo type, DecoderInputStream istrm)
        throws DecoderException, IOException
    {
        long length = coder.getLength();
        AbstractObjectIdentifier obj = (AbstractObjectIdentifier)jData;

        // A negative length means indefinite form, which a primitive cannot use.
        if (length < 0)
        {
            throw new DecoderException(ExceptionDescriptor._indef_len_prim,
                                       null);
        }

        if (length > Integer.MAX_VALUE)
        {
            throw new DecoderException(ExceptionDescriptor._length_too_long,
                                       null, length);
        }
        // Zero-length contents are rejected unless relaxed decoding is enabled, in which case an
        // empty value is stored.
        if (!coder.relaxedDecodingEnabled() && length == 0)
        {
            throw new DecoderException(ExceptionDescriptor._inval_enc,
                                       null);
        }

        if (coder.isConstructed())
        {
            throw new DecoderException(ExceptionDescriptor._expec_prim_fnd_constr,
                                       null);
        }
        // Reading in chunks of at most 8192 bytes limits the up-front allocation made for the
        // declared length. A length of 20000 is read as 8192, 8192 and 3616 bytes, or in more
        // reads if read returns short counts.
        int chunkSize = (int)Math.min(length, 8192);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        long remaining = length;
        while (remaining > 0)
        {
            int n = istrm.read(chunk, 0, (int)Math.min(remaining, chunk.length));
            // A stream that ends before the declared length is reached fails with EOFException.
            if (n < 0)
                throw new EOFException();
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        byte[] byteArray = buffer.toByteArray();

        // In base-128 subidentifiers the high bit means more bytes follow. A last byte with that
        // bit set therefore leaves the final subidentifier unfinished.
        if (byteArray.length > 0 &&
            ((byteArray[byteArray.length-1] & 0x80) != 0))
        {
            throw new DecoderException (ExceptionDescriptor._inval_enc, null);
        }

        obj.setValue(byteArray);
        if (coder.tracingEnabled())
            traceContents(coder, obj);
        return obj;
    }

    /**
     * Traces the value in the basic notation.
     */
    private void traceContents(BerCoder coder, AbstractObjectIdentifier obj)
    {
        coder.trace(new BerTraceContents(Debug.debugObjid(obj.byteArrayValue(),
            obj instanceof RelativeObjectIdentifier, coder.getTraceLimit())));
    }
}
