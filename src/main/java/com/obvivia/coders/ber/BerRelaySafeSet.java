package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Set;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER/DER encoder/decoder of relay-safe SET values: the unknown extensions met
 * while decoding are kept in the value (in the coder's storage for a HugeRelaySafeSet),
 * with this coder as its relay ID, and are written back unchanged after the known
 * components (DER: among them, in the order of their tags), which are coded as the
 * coder codes a plain SET.
 */
class BerRelaySafeSet extends BerSet
{
    static BerRelaySafeSet c_primitive = new BerRelaySafeSet();

    protected BerRelaySafeSet() {}

    public long encode(BerCoder coder, AbstractData data, TypeInfo info, OutputStream os)
        throws EncoderException, IOException
    {
        BerCollection plain = (BerCollection)coder.getPrimitive((Set)data);
        if (numberOfUnknownExtensions(data) == 0)
            return plain.encode(coder, data, info, os);
        BerRelaySafeSequence.checkRelayID(coder, data);
        // A SET primitive of its own (DER's) puts them among the known components by their tags.
        if (plain != BerSet.c_primitive)
            return plain.encode(coder, data, info, os);
        boolean forwards = !coder.usingDefiniteLength();
        long len = 0;
        if (!forwards)
            len += BerRelaySafeSequence.c_primitive.encodeUnknownExtensions(coder, data, os, false);
        len += plain.encode(coder, data, info, os);
        if (forwards)
            len += BerRelaySafeSequence.c_primitive.encodeUnknownExtensions(coder, data, os, true);
        return len;
    }

    /**
     * Keeps the encoding of an unknown extension and records this coder as the relay ID.
     */
    protected void skipContents(BerCoder coder, DecoderInputStream in, AbstractCollection set)
        throws DecoderException, IOException
    {
        BerRelaySafeSequence.c_primitive.skipContents(coder, in, set);
    }

    /**
     * True while unknown extensions remain to be relayed.
     */
    protected boolean checkUnknownExtensions(AbstractCollection set)
    {
        return numberOfUnknownExtensions(set) != 0;
    }
}
