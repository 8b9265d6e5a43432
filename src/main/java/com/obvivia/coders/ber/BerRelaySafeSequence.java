package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeRelaySafe;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.asn1.Sequence;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER/DER encoder/decoder of relay-safe SEQUENCE values: the unknown extensions
 * met while decoding are kept in the value (in the coder's storage for a
 * HugeRelaySafeSequence), with this coder as its relay ID, and are written back
 * unchanged at the extension insertion point. The known components are
 * coded as the coder codes a plain SEQUENCE (so DER still leaves out DEFAULT values).
 */
public class BerRelaySafeSequence extends BerSequence
{
    static BerRelaySafeSequence c_primitive = new BerRelaySafeSequence();

    protected BerRelaySafeSequence() {}

    public long encode(BerCoder coder, AbstractData data, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        AbstractCollection seq = (AbstractCollection)data;
        BerCollection plain = (BerCollection)coder.getPrimitive((Sequence)data);
        int unknown = numberOfUnknownExtensions(data);
        if (unknown == 0)
            return plain.encode(coder, data, info, os);
        checkRelayID(coder, data);
        try {
            SequenceInfo seqInfo = (SequenceInfo)info;
            Fields fields = seqInfo.getFields();
            int count = fields.count();
            // insertionPoint counts from 1; 0 puts the unknown extensions after all fields.
            int insertAt = seqInfo.insertionPoint() == 0 ? count : seqInfo.insertionPoint() - 1;
            boolean forwards = !coder.usingDefiniteLength();
            long len = 0;
            if (seqInfo.isExtensible())
                checkExtensions(seq, fields);
            // Position p stands before field p; backwards the fields and the extensions come
            // in the reverse order.
            for (int i = 0; i <= count; i++) {
                int p = forwards ? i : count - i;
                if (forwards && p == insertAt)
                    len += encodeUnknownExtensions(coder, data, os, true);
                if (p < count) {
                    FieldInfo fi = fields.getFieldInfo(p);
                    int id = fi.getFieldId();
                    if (!fi.isRemoved()
                        && !((fi.isOptional() || fi.isExtension()) && !seq.componentIsPresent(id))
                        && !plain.needSkipField(seq, fi)) {
                        // The trace is written backwards with the encoding.
                        if (forwards)
                            trace(coder, fi.getFieldName());
                        len += coder.encodeValue(seq.getComponent(id), fi.getTypeInfo(), os, fi, -1);
                        if (!forwards)
                            trace(coder, fi.getFieldName());
                    }
                }
                if (!forwards && p == insertAt)
                    len += encodeUnknownExtensions(coder, data, os, false);
            }
            return len;
        }
        catch (MetadataException e) {
            throw EncoderException.wrapException(e);
        }
    }

    /**
     * Writes the stored unknown extensions unchanged, in their order or in the reverse one.
     */
    long encodeUnknownExtensions(BerCoder coder, AbstractData value, OutputStream os, boolean inOrder)
        throws EncoderException, IOException
    {
        long len = 0;
        int n = numberOfUnknownExtensions(value);
        for (int i = 0; i < n; i++)
            len += encodeUnknownExtension(coder, value, inOrder ? i : n - 1 - i, os);
        return len;
    }

    /**
     * Checks that the coder relaying the unknown extensions of the value decoded them.
     */
    static void checkRelayID(BerCoder coder, AbstractData value) throws EncoderException
    {
        coder.checkRelayID((value instanceof RelaySafe) ? ((RelaySafe)value).getRelayID()
                           : ((HugeRelaySafe)value).getRelayID(), "extension");
    }

    /**
     * Keeps the encoding of an unknown extension and records this coder as the relay ID.
     */
    protected void skipContents(BerCoder coder, DecoderInputStream in, AbstractCollection seq)
        throws DecoderException, IOException
    {
        if (seq instanceof HugeRelaySafe) {
            ByteStorage extension = coder.decodeHugeUnknownExtension(in, seq);
            if (coder.tracingEnabled())
                traceHugeUnknownExtension(coder, (int)extension.getSize());
            ((HugeRelaySafe)seq).addUnknownExtension(extension);
            ((HugeRelaySafe)seq).setRelayID(coder.toString());
            return;
        }
        byte[] extension = coder.decodeUnknownExtension(in);
        if (coder.tracingEnabled())
            traceUnknownExtension(coder, extension);
        ((RelaySafe)seq).addUnknownExtension(extension);
        ((RelaySafe)seq).setRelayID(coder.toString());
    }

    /**
     * True while unknown extensions remain to be relayed.
     */
    protected boolean checkUnknownExtensions(AbstractCollection seq)
    {
        return numberOfUnknownExtensions(seq) != 0;
    }
}
