package com.obvivia.coders.per;

import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.HugeRelaySafeChoice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * This class represents a relay-safe CHOICE.  It relays the value of
 * the CHOICE's unknown extension, kept in a byte storage, and stores
 * the unknown extensions it decodes.
 *
 */
final class PerHugeRelaySafeChoice extends PerChoice {
    /**
     * Returns an instance of the <code>PerHugeRelaySafeChoice</code> coder.
     *
     * @return  an instance of the <code>PerHugeRelaySafeChoice</code> coder
     */
    static PerCoderPrimitive getInstance() {
        return c_primitive;
    }

    /**
     *
     * Encode an unknown selection for a CHOICE by relaying
     * the unknown extension.
     *
     * @param   coder           the coder doing the encode
     * @param   data            the data to be encoded
     * @param   val             the index of the unknown extension
     * @param   numRoot         the number of root items
     * @param   stream          the encode bit stream
     *
     * @return  the number of bits encoded
     *
     * @exception   com.obvivia.coders.EncoderException
     *                  the encoder detected an error condition while
     *                  encoding <code>AbstractData</code>
     * @exception java.io.IOException
     *                  an I/O error has occurred
     */
    int encodeUnknownSelection(PerCoder coder, Choice data, int val,
            int numRoot, OutputBitStream stream) throws EncoderException, IOException {
        //
        // Encode an unknown selection for a choice to maintain
        // interoperability.
        //
        HugeRelaySafeChoice rsChoice = (HugeRelaySafeChoice) data;

        //
        // Validate that the PerCoder matches Relay set.
        //

        // The relay ID is the coder's toString stored at decode time, so only a coder with the
        // same string may relay the extension.
        coder.checkRelayID(rsChoice.getRelayID(), "unknown extension");

        ByteStorage bstore = rsChoice.getUnknownExtension();

        // A missing or empty extension is rejected before anything is written.
        if (bstore == null || bstore.getSize() < 1) {
            throw new EncoderException(ExceptionDescriptor._toom_field, null, "unknown extension");
        }

        int bitsCount = 0;
        // The index is counted from the first extension. For example, with 3 root items, val 5 is
        // written as 1.
        bitsCount += coder.encodeNormallySmallNumber(val - numRoot - 1, stream);

        // Trace the field structure if tracing.
        if (coder.tracingEnabled()) {
            coder.trace(new PerTraceChoice(val - 1, true, true, true));
            coder.trace(new PerTraceField("unknown-selection", null, "UNKNOWN-EXTENSION"));
        }

        // The stored octets are written unchanged, so the extension is relayed without being
        // decoded.
        bitsCount += PerByteStorage.encodeByteArray(bstore, coder, stream, true);

        if (coder.tracingEnabled()) {
            // Trace end-of-item if tracing.
            coder.trace(new PerTraceEndItem());
        }

        return (bitsCount);
    }

    /**
     *
     * Decode an unknown selection for a HugeRelaySafeChoice.
     *
     * @param   coder           the coder doing the decode
     * @param   stream          the decode bit stream
     * @param   data            the data to be decoded
     *
     * @exception   com.obvivia.coders.DecoderException
     *                  the decoder detected an error condition while
     *                  decoding the <code>AbstractData</code>
     */
    void decodeUnknownSelection(PerCoder coder, InputBitStream stream, Choice data)
            throws DecoderException {
        //
        // Decode the unknown extensions
        //

        HugeRelaySafeChoice choiceData = (HugeRelaySafeChoice) data;
        if (coder.positionsEnabled()) {
            stream.beginBitfield(false);
        }
        // The octets are kept undecoded, because their type is unknown to this coder.
        ByteStorage bstore = PerByteStorage.decodeByteArray(stream, coder, data, true);
        if (coder.positionsEnabled()) {
            PerBitField posn = stream.endBitfield();
            coder.putBLOBPosition(bstore, posn);                
        }
        // The coder's toString is stored as the relay ID that encode later compares against.
        choiceData.addUnknownExtension(bstore,coder.toString());
    }

    /**
    * Singleton instance of this class for use by all encoders and decoders
    * requiring this functionality.
     */
    static PerCoderPrimitive c_primitive = new PerHugeRelaySafeChoice();
}
