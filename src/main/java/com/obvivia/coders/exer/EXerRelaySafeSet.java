package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.MetadataException;

import java.io.IOException;

/**
 * Encoding rules implementation class for relay-safe XER SET values: the elements unknown
 * to the type met while decoding are kept in the value, with this coder as its relay ID,
 * and are written back unchanged after the known components.
 */
class EXerRelaySafeSet extends EXerSet {
    /**
     * The shared instance of this class.
     */
    static EXerRelaySafeSet c_primitive = new EXerRelaySafeSet();

    protected EXerRelaySafeSet() {
    }

    static EXerPrimitive getInstance() {
        return c_primitive;
    }

    protected void skipContents(EXerCoder coder, EXerReader in, OpenTypeDecoderStream stream,
                                AbstractCollection coll)
        throws DecoderException, IOException
    {
        EXerRelaySafeSequence.keepUnknownExtension(coder, stream, coll);
    }

    protected boolean encodeUnknownExtensions(EXerCoder coder, AbstractCollection coll,
                                              CollectionInfo info, int position, EXerWriter out)
        throws EncoderException, IOException, MetadataException
    {
        return position == info.getFields().count()
            && EXerRelaySafeSequence.writeUnknownExtensions(coder, (RelaySafe) coll, out);
    }
}
