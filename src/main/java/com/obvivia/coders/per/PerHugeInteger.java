package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.HugeBounds;
import com.obvivia.metadata.HugeIntegerInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.math.BigInteger;

/**
 * This class represents an unbounded, unconstrained integer of any size.
 * It is used to both encode and decode huge integers with PER.
 *
 */
final class PerHugeInteger extends PerCoderPrimitive {
    /**
     * Returns an instance of the <code>PerHugeInteger</code> coder.
     *
     * @return  an instance of the <code>PerHugeInteger</code> coder
     */
    static PerCoderPrimitive getInstance() {
        return c_primitive;
    }

    /**
     * Encodes a PER <code>INTEGER</code>.
     *
     * @param   coder           the coder doing the encoding
     * @param   data            the <code>INTEGER</code> to be encoded
     * @param   typeInfo        type information describing the integer
     * @param   stream          the encode bit stream
     *
     * @return  number of bits encoded
     *
     * @exception   com.obvivia.coders.EncoderException
     *                  the encoder detected an error condition while
     *                  encoding the <code>INTEGER</code>
     */
    int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
            OutputBitStream stream) throws EncoderException {
        // Huge integers are taken as BigInteger, so the value itself has no size limit. Only the
        // bounds select how it is encoded.
        HugeIntegerInfo info;     // The integer information
        BigInteger value;       // The integer value
        HugeBounds bounds = null;    // The integer bounds
        boolean bounded;        // Is the integer constrained
        boolean extensible;     // Is the integer extensible
        boolean extValue;       // Is the value an extension
        int bitsCount = 0;      // Total bits in result

        //
        // Get the integer and its bounds.
        //

        info = (HugeIntegerInfo) typeInfo;
        value = ((HugeInteger) data).bigIntegerValue();

        bounded = info.isBounded();
        extensible = info.isExtensible();
        // An extension can only be signalled for a type that is both extensible and bounded. An
        // unbounded extensible integer always writes a 0 extension bit.
        extValue = extensible && bounded && !isInExtensionRoot(value, info);

        // Bounds are read only when bounded. Every later use of bounds is guarded by the bounded
        // flag.
        if (bounded) {
            bounds = info.getHugeBounds();
        }

        //
        // If the integer is not extensible and outside the
        // bounds, throw an exception.
        //

        if (!extensible && bounded && !bounds.contains(value, true)) {
            // A value out of range for a non-extensible type fails before any bit is written.
            throw new EncoderException(
            ExceptionDescriptor._valueRange, null, value.toString());
        }

        //
        // Ok, do the encode.
        //

        try {
            // The extension bit must come before the number, matching the order that decode reads
            // them in.
            if (extensible) {
                stream.writeBit(extValue);
                bitsCount++;
            }

            // Call the appropriate
            // encode routine depending on the bounds presence or
            // absence.

            if (!extValue && bounded &&
                bounds.hasLowerBound() && bounds.hasUpperBound()) {
                //
                // Constrained Case
                //
                bitsCount += coder.encodeConstrainedHugeWholeNumber
                    (value, bounds.getLowerBound(), 
                     bounds.getUpperBound(), stream);
            } else if (!extValue && bounded && bounds.hasLowerBound()) {
                //
                // Semi-Constrained Case
                //
                bitsCount += coder.encodeSemiconstrainedHugeWholeNumber
                    (value, bounds.getLowerBound(), stream);
            } else {
                //
                // Unconstrained Case
                //
                bitsCount+=coder.encodeUnconstrainedHugeWholeNumber(value, stream);
            }
                    
            // Trace the encoded integer if required.
                                        
            if (coder.tracingEnabled()) {
                // The width and length flag traced here are the ones the coder recorded during the
                // encode call just made, so tracing must come after it.
                coder.trace(new PerTracePrimitive(coder.numberWidth(), 0, extensible, 
                                                  extValue, coder.numberLengthEncoded()));
                // An extension value, or a type with only an upper bound, falls into the
                // unconstrained case and ignores the bounds entirely.
                coder.trace(new PerTraceContents(value.toString()));
            }
        } catch (Exception ex) { // Catch and re-throw any exceptions
            throw EncoderException.wrapException(ex);
        }

        return (bitsCount);
    }

    /**
     * Determines whether the specified value is inside or outside the
     * root of the extension.
     *
     * @param   value           the value of the <code>INTEGER</code>
     * @param   info            type information describing the integer
     *
     * @return  <code>true</code>     the value is inside the extension root
     * @return  <code>false</code>    otherwise
     */
    final boolean isInExtensionRoot(BigInteger value, HugeIntegerInfo info) {
        // This assumes the type has bounds; encode calls it only when bounded is true.
        HugeBounds bounds = info.getHugeBounds();

        return bounds.contains(value, true);
    }

    /**
     * Decodes a PER <code>INTEGER</code>.
     *
     * @param   coder           the coder doing the decoding
     * @param   stream          the decode bit stream
     * @param   data            the integer value to contain the decoded value
     * @param   typeInfo        information describing the integer
     *
     * @return  the <code>HugeInteger</code> containing the decoded integer
     *
     * @exception   com.obvivia.coders.DecoderException
     *                  the decoder detected an error condition while
     *                  decoding the <code>INTEGER</code>
     */
    AbstractData decode(PerCoder coder, InputBitStream stream,
            AbstractData data, TypeInfo typeInfo) throws DecoderException {
        BigInteger value;     // The decoded integer value
        HugeInteger hugeValue;
        HugeIntegerInfo info;     // The integer information
        HugeBounds bounds = null;    // The integer bounds
        boolean bounded;        // Is the integer constrained
        boolean extensible;     // Is the integer extensible
        boolean extValue = false;     // Is the integer an extension

        hugeValue = (HugeInteger) data;
        info = (HugeIntegerInfo) typeInfo;
 
        //
        // Get the integer bounds.
        //

        bounded = info.isBounded();
        extensible = info.isExtensible();

        //
        // Decode the integer.
        //

        try {
            // Bounds are read inside the try block so that a failure here is reported as a
            // DecoderException.
            if (bounded) bounds = info.getHugeBounds();

            // If the integer type is extended, then determine whether
            // the value is an extension.

            if (extensible) {
                // When the bit is set, the value was encoded unconstrained and the bounds are
                // ignored below.
                extValue = stream.readBit();
            }

            if (!extValue && bounded &&
                bounds.hasLowerBound() && bounds.hasUpperBound()) {
                //
                // Constrained Case
                //
                value = coder.decodeConstrainedHugeWholeNumber
                    (stream, bounds.getLowerBound(), bounds.getUpperBound());
            } else if (!extValue&&bounded&&bounds.hasLowerBound()) {
                //
                // Semi-Constrained Case
                //
                value = coder.decodeSemiConstrainedHugeWholeNumber
                    (stream, bounds.getLowerBound());
            } else {
                //
                // Unconstrained Case
                //
                value = coder.decodeUnconstrainedHugeWholeNumber(stream);
            }

            // Trace the decoded integer if required.

            if (coder.tracingEnabled()) {
                // This traces the width and length flag that the coder recorded during the decode
                // just made.
                coder.trace(new PerTracePrimitive(coder.numberWidth(), 0,
                            extensible, extValue, coder.numberLengthEncoded()));
            }

            //
            // If the integer is not extensible and outside the
            // bounds, throw an exception.
            //
            if (!extensible && bounded && !bounds.contains(value, true)) {
                // Only non-extensible types are range-checked. The check runs before the value is
                // stored, so on failure the data keeps its previous value.
                throw new DecoderException(
                        ExceptionDescriptor._valueRange, null, value.toString());
            }

            // Set the value of the data object.

            hugeValue.setValue(value);

            // Trace the value of the decoded integer if required.

            if (coder.tracingEnabled()) {
                coder.trace(new PerTraceContents(value.toString()));
            }
        } catch (Exception ex) { // Catch and re-throw any exceptions
            throw DecoderException.wrapException(ex);
        }

        // The object passed in is filled and returned; no new instance is created.
        return (hugeValue);
    }

    /**
     * Singleton instance of this class for use by all encoders and decoders
     * requiring this capability.
     */
    static PerCoderPrimitive c_primitive = new PerHugeInteger();
}
