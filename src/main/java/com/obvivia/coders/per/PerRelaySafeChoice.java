package com.obvivia.coders.per;

import com.obvivia.asn1.Choice;
import com.obvivia.asn1.RelaySafeChoice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * This class represents a relay-safe CHOICE.  It relays the value of
 * the CHOICE's unknown extension, kept as an array of octets, and stores
 * the unknown extensions it decodes.
 */
final class PerRelaySafeChoice extends PerChoice {
    static PerCoderPrimitive getInstance() {
        return c_primitive;
    }

    /**
     * Encode an unknown selection for a CHOICE by relaying the unknown
     * extension, which only the coder that decoded it may do.
     */
    int encodeUnknownSelection(PerCoder coder, Choice data, int val,
            int numRoot, OutputBitStream stream) throws EncoderException, IOException {
        RelaySafeChoice rsChoice = (RelaySafeChoice) data;
        coder.checkRelayID(rsChoice.getRelayID(), "unknown extension");

        byte[] ext = rsChoice.getUnknownExtension();

        if (ext == null || ext.length < 1) {
            throw new EncoderException(ExceptionDescriptor._toom_field, null, "unknown extension");
        }

        // The index is counted from the first extension.
        int bitsCount = coder.encodeNormallySmallNumber(val - numRoot - 1, stream);

        bitsCount += PerByteArray.encodeByteArray(ext, coder, stream, true);
        return (bitsCount);
    }

    /**
     * Decode an unknown selection: its octets are kept undecoded, with this
     * coder as their relay ID.
     */
    void decodeUnknownSelection(PerCoder coder, InputBitStream stream, Choice data)
            throws DecoderException {
        ((RelaySafeChoice) data).addUnknownExtension(
            PerByteArray.decodeByteArray(stream, coder, true), coder.toString());
    }

    static PerCoderPrimitive c_primitive = new PerRelaySafeChoice();
}
