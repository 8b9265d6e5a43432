package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SequenceInfo;

import java.io.IOException;

/**
 * Encoding rules implementation class for relay-safe XER SEQUENCE values: the elements
 * unknown to the type met while decoding are kept in the value, with this coder as its
 * relay ID, and are written back unchanged at the extension insertion point.
 */
class EXerRelaySafeSequence extends EXerSequence {
    /**
     * The shared instance of this class.
     */
    static EXerRelaySafeSequence c_primitive = new EXerRelaySafeSequence();

    protected EXerRelaySafeSequence() {
    }

    static EXerPrimitive getInstance() {
        return c_primitive;
    }

    protected void skipContents(EXerCoder coder, EXerReader in, OpenTypeDecoderStream stream,
                                AbstractCollection coll)
        throws DecoderException, IOException
    {
        keepUnknownExtension(coder, stream, coll);
    }

    protected boolean encodeUnknownExtensions(EXerCoder coder, AbstractCollection coll,
                                              CollectionInfo info, int position, EXerWriter out)
        throws EncoderException, IOException, MetadataException
    {
        // insertionPoint counts from 1; 0 puts the unknown extensions after all components.
        int insertionPoint = ((SequenceInfo) info).insertionPoint();
        int insertAt = (insertionPoint == 0) ? info.getFields().count() : insertionPoint - 1;
        return position == insertAt && writeUnknownExtensions(coder, (RelaySafe) coll, out);
    }

    /**
     * Keeps the encoding of the element just skipped and records this coder as the relay ID.
     */
    static void keepUnknownExtension(EXerCoder coder, OpenTypeDecoderStream stream,
                                     AbstractCollection coll)
        throws DecoderException, IOException
    {
        coder.skipContents(stream);
        ((RelaySafe) coll).addUnknownExtension(stream.getSavedBytes());
        ((RelaySafe) coll).setRelayID(coder.toString());
    }

    /**
     * Writes the kept unknown extensions unchanged, which only the coder that decoded them may
     * do. Answers whether there were any.
     */
    static boolean writeUnknownExtensions(EXerCoder coder, RelaySafe value, EXerWriter out)
        throws EncoderException, IOException, MetadataException
    {
        int n = value.numberOfUnknownExtensions();
        if (n > 0)
            coder.checkRelayID(value.getRelayID(), "extension");
        for (int i = 0; i < n; i++) {
            byte[] extension = value.getUnknownExtension(i);
            out.writeEncoding(extension, 0, extension.length);
        }
        return n > 0;
    }
}
