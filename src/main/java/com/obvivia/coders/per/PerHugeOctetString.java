package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeOctetString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a string of octets kept in a byte storage,
 * which is fragmented if necessary.
 *
 */
class PerHugeOctetString extends PerBoundedVector {
    /**
     * Returns an instance of the <code>PerHugeOctetString</code> coder.
     *
     * @return  an instance of the <code>PerHugeOctetString</code> coder
     */
    static PerCoderPrimitive getInstance() {
        return c_primitive;
    }

    /**
     * Encode a <code>HugeOctetString</code>.
     *
     * @param   coder           the coder doing the encode
     * @param   data            the data to be encoded
     * @param   typeInfo        the type information
     * @param   stream          the encode bit stream
     *
     * @return  the number of bits encoded
     *
     * @exception   com.obvivia.coders.EncoderException
     *                  the encode failed
     */
    int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
            OutputBitStream stream) throws EncoderException {
        VectorInfo info;
        HugeOctetString ho;
        boolean extensible, 
            extValue, 
            bounded;
        int bits = 0;
        int i = 0;
        int size;    // Remaining length to encode
        boolean moreFrags;
        int curLen;
        boolean zeroOrOne = false;
        boolean equal = false;
        boolean semiconstrained = false;
        boolean bLowerBound;

        InputStream reader = null;
        ByteStorage bstore;

        try {
            ho = (HugeOctetString) data;

            // Get the octet string value, size, and constraints.

            info = (VectorInfo) typeInfo;
            bstore = ho.byteStorageValue();
            size = ho.getSize();

            // A negative size stands for an indefinite length, which cannot be written as a length
            // determinant.
            if (size < 0)
                throw new EncoderException(ExceptionDescriptor._indef_len_VIF, null);

            extensible = typeIsExtensible(info);
            // Whether the value is an extension depends only on its size compared with the root
            // size constraint.
            extValue = extensible && !valueIsInExtensionRoot(size, info);
            bounded = info.isBounded();

            // If the octet string is extended, set the appropriate bit.

            if (extensible) {
                stream.writeBit(extValue);
                bits++;
            }

            // Case 0:  Octet string is an extension

            if (extValue) {
                bits += coder.encodeLengthDeterminant(size, stream);

                //
                // Otherwise, case 1:  Octet string not an extension
                //

            } else if (bounded) {
                //
                // If the octet string is outside the bounds, throw an exception.
                //

                Bounds sizeInfo = info.getBounds();
                int lower = 0, upper = 0;
                bLowerBound = sizeInfo.hasLowerBound();
                boolean bUpperBound = sizeInfo.hasUpperBound();

                if (bLowerBound) {
                    // Bounds are narrowed to int, since sizes here are int.
                    lower = (int) sizeInfo.getLowerBound();
                    if (size < lower)
                        throw new EncoderException(
                            ExceptionDescriptor._sizeConstraint, null,
                                                   "length = " + size);
                }

                if (bUpperBound) {
                    upper = (int) sizeInfo.getUpperBound();
                    if (size > upper)
                        throw new EncoderException(
                             ExceptionDescriptor._sizeConstraint, null,
                                                   "length = " + size);
                }

                //
                // Case 1.1:  Size is constrained with an upper and lower bound
                //

                if (bUpperBound && bLowerBound) {
                    // For a fixed size, only lengths above 2 set semiconstrained and so get
                    // aligned. For example, SIZE(2) is written unaligned and SIZE(3) is aligned.
                    // The zeroOrOne flag is true only when tracing and the size is below
                    // PerCoder.c64K; it is passed negated to the trace.
                    if (upper == lower) {  // Fixed-length
                        equal = true;
                        zeroOrOne = (coder.tracingEnabled() && (upper<PerCoder.c64K));
                        semiconstrained = (lower > 2);  // Only such lengths are aligned
                    }

                    // With both bounds, the constrained form of the length determinant is used.
                    bits += coder.encodeLengthDeterminant(size, lower, upper, stream);

                    //
                    // Case 1.2: Size has at most one bound.
                    //

                } else {
                    // With only one bound, the lower bound is still checked above, but the length
                    // is written unconstrained.
                    bits += coder.encodeLengthDeterminant(size, stream);
                }

                //
                // Case 4:  Octet string is unbounded
                //

            } else { // Base case
                bits += coder.encodeLengthDeterminant(size, stream);
            }

            //
            // Now encode the octet string.  If it is fragmented, a fragment
            // length is returned from the encoder to indicate how
            // the octet string should be broken up during the encode.  If it is
            // not fragmented, the fragment length is equal to the value's
            // length.
            //

            moreFrags = coder.moreFragments();
            // The coder decides after each length determinant whether the value is fragmented. If
            // it is not, the whole size is written as one chunk.
            curLen = moreFrags ? coder.fragmentLength() : size;

            // Now trace the beginning of the primitive if required.

            if (coder.tracingEnabled()) {
                // The trace numbers fragments from 1 when fragmented; otherwise the single chunk
                // is numbered 0.
                if (moreFrags) i++;
                coder.trace(new PerTracePrimitive(8 * curLen, i, extensible,
                                                  extValue, !zeroOrOne));
            }

            // Align unless the octet string has a fixed length of
            // two octets or less.

            if ((!equal || semiconstrained) && (curLen > 0))
                bits += coder.align(stream);

            // No reader is opened for an empty value. curLen is then 0, so the loop never reads.
            if (size > 0) {
                reader = bstore.getReader();
            }

            // If fragmentation is required, the length of each fragment
            // after the first is a length determinant stored before
            // the fragment.

            while (curLen > 0) {
                // Encode the fragment contents.

                PerByteStorage.writeBytes(reader, stream, curLen);

                // Trace the contents of the fragment if required to.

                if (coder.tracingEnabled()) {
                    coder.trace(new PerTraceContents("<ValueInFile>"));
                }
                // The size holds the octets still to be written, and it becomes the next length
                // determinant.
                size -= curLen;
                bits += (8 * curLen);

                if (!moreFrags)
                    break;

                // Encode the length of the next fragment (or the length
                // determinant in the case of the last fragment) and
                // determine whether we need to do it again.

                bits += coder.encodeLengthDeterminant(size, stream);
                moreFrags = coder.moreFragments();
                if (moreFrags) {
                    curLen = coder.fragmentLength();
                } else {
                    // The remainder is the final chunk. When it is 0, the determinant has already
                    // been written and the loop ends.
                    curLen = size;
                }
                if (coder.tracingEnabled()) {
                    coder.trace(new PerTracePrimitive(8 * curLen, ++i,
                                                      extensible, extValue,
                                                      true));
                }
            }

            // A chunk length of 0 at the end, whether from an empty value or an empty final
            // remainder, still gets a contents trace entry.
            if (coder.tracingEnabled() && (curLen == 0))
                coder.trace(new PerTraceContents("<ValueInFile>"));

            // The reader is set to null so that the catch block does not close it again.
            if (reader != null) {
                try {
                    reader.close();
                } finally {
                    reader = null;
                }
            }
        } catch (Exception ex) {
            Exception res = ex;
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex2) {
                    // A failure while closing replaces the original exception.
                    res = ex2;
                }
            }
            throw EncoderException.wrapException(res);
        }

        return (bits);
    }

    /**
     * Decode a <code>HugeOctetString</code>.
     *
     * @param   coder           the coder doing the decode
     * @param   stream          the decode bit stream
     * @param   data            the data to be decoded
     * @param   typeInfo        the type information
     *
     * @return  the decoded data
     *
     * @exception   com.obvivia.coders.DecoderException
     *                  the decode failed
     */
    AbstractData decode(PerCoder coder, InputBitStream stream,
            AbstractData data, TypeInfo typeInfo)
            throws DecoderException {
        VectorInfo info = null;
        boolean extensible;
        OutputStream writer = null;
        ByteStorage bstore = null;
        int size = 0;
        int total = 0;    // Number of octets decoded so far
        boolean moreFrags = false, extValue = false;
        int lowerBoundVal = 0, upperBoundVal = 0;
        boolean bUpperBound = false, bLowerBound = false;
        boolean equal = false;
        boolean semiconstrained = false;
        boolean zeroOrOne = false;
        int i = 0;
        HugeOctetString ho = (HugeOctetString) data;

        try {
            info = (VectorInfo) typeInfo;
            extensible = typeIsExtensible(info);
            //
            // If the octet string is extendable, then determine whether
            // the length is an extension.
            //

            if (extensible) {
                extValue = stream.readBit();
            }

            // Case 0:  Octet string is an extension

            if (extValue) {
                // An extension length is decoded unconstrained, and both bound flags stay false,
                // so no size bound is checked for it.
                size = coder.decodeLengthDeterminant(stream, -1);

                //
                // Otherwise, case 1:  Octet string not an extension
                //

            } else if (info.isBounded()) {
                Bounds sizeInfo = info.getBounds();
                bLowerBound = sizeInfo.hasLowerBound();
                bUpperBound = sizeInfo.hasUpperBound();

                if (bLowerBound) {
                    // Bounds are narrowed to int, as in encode.
                    lowerBoundVal = (int) sizeInfo.getLowerBound();
                }
                if (bUpperBound) {
                    upperBoundVal = (int) sizeInfo.getUpperBound();
                }

                //
                // Case 1.1:  Size is constrained with an upper and lower bound
                //

                if (bLowerBound && bUpperBound) {
                    // These fixed-length flags must match encode exactly; otherwise alignment
                    // would differ and the remaining bits would be misread.
                    if (upperBoundVal == lowerBoundVal) {  // Fixed-length
                        equal = true;
                        zeroOrOne = coder.tracingEnabled() && (upperBoundVal<PerCoder.c64K);
                        semiconstrained = (lowerBoundVal > 2);
                    }

                    size = coder.decodeLengthDeterminant(stream, lowerBoundVal,
                                                   upperBoundVal);

                    //
                    // Case 1.2: Size has at most one bound.
                    //

                } else {
                    size = coder.decodeLengthDeterminant(stream, -1);
                }

                //
                // Case 4:  Octet string is unbounded
                //

            } else { // Base case
                size = coder.decodeLengthDeterminant(stream, -1);
            }

            // Fragmentation is known only after the length determinant has been read.
            moreFrags = coder.moreFragments();

            // Align unless the octet string has a fixed length of
            // two octets or less.

            if ((!equal || semiconstrained) && (size > 0))
                coder.align(stream);

            // Trace the "beginning" of the primitive if required.

            if (coder.tracingEnabled()) {
                if (moreFrags) i++;
                coder.trace(new PerTracePrimitive(8 * size, i, extensible, extValue,
                                                  !zeroOrOne));
            }

            //
            // Now decode the octet string.  The decoded octet string is
            // built up from fragments.
            //

            bstore = (ByteStorage) coder.allocate(data,0);

            writer = bstore.getWriter(false);

            // An empty value skips the loop and yields an empty storage. The upper bound is
            // checked before each fragment is copied, for example a bound of 100 with 60 octets
            // already read and a 50-octet fragment fails at 110. The lower bound can only be
            // checked after the last fragment.
            while (size > 0) {
                // Check the upper bound.

                if (bUpperBound && (total + size) > upperBoundVal) {
                    throw new DecoderException(
                         ExceptionDescriptor._sizeConstraint, null,
                                               "length = " + (total + size));
                }
                PerByteStorage.readBytes(stream, writer, size);
                if (coder.tracingEnabled())
                    coder.trace(new PerTraceContents("<ValueInFile>"));
                total += size;

                if (!moreFrags)
                    break;

                // The octet string includes more fragments, so
                // determine the next length.

                size = coder.decodeLengthDeterminant(stream, size);
                moreFrags = coder.moreFragments();
                if (coder.tracingEnabled())
                    coder.trace(new PerTracePrimitive(8 * size, ++i,
                                                      extensible,
                                                      extValue, true));
            }

            // Check the lower bound.

            if (bLowerBound && total < lowerBoundVal) {
                throw new DecoderException(
                     ExceptionDescriptor._sizeConstraint, null,
                                           "length = " + total);
            }

            // Trace the contents if required.

            if (coder.tracingEnabled() && size == 0)
                coder.trace(new PerTraceContents("<ValueInFile>"));

            // The writer is closed before the storage becomes the value, so every copied octet is
            // in it. On any failure the data keeps its previous value.
            try {
                writer.close();
            } finally {
                writer = null;
            }
        } catch (Exception ex) {
            Exception res = ex;
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex2) {
                    res = ex2;
                }
            }
            throw DecoderException.wrapException(res);
        }

        //
        // Set the value of the huge octet string to the decoded buffer.
        //

        ho.setValue(bstore);

        return (data);
    }

    /**
    * Singleton instance of this class for use by all encoders and decoders
    * requiring this functionality.
     */
    static PerCoderPrimitive c_primitive = new PerHugeOctetString();
}
