package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.GenericCoder;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.coders.BitInput;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ContainingOctetStringInfo;
import com.obvivia.metadata.EncodedBy;
import com.obvivia.metadata.TypeInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a huge octet string whose contents may be the
 * encoding of a contained value, encoded and decoded with a nested coder.
 *
 */
final class PerHugeContainingOctetString extends PerHugeOctetString {
    /**
     * Returns an instance of the <code>PerHugeContainingOctetString</code> coder.
     *
     * @return  an instance of the <code>PerHugeContainingOctetString</code> coder
     */
    static PerCoderPrimitive getInstance() {
        return c_primitive;
    }

    /**
     * Encode an unbounded <code>HugeContainingOctetString</code>.
     *
     * @param   coder           the coder doing the encode
     * @param   data            the data to be encoded
     * @param   typeInfo        the type information
     * @param   stream          the encode bit stream
     *
     * @return  number of bits encoded
     *
     * @exception   com.obvivia.coders.EncoderException
     *                  the encode failed
     */
    int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
            OutputBitStream stream) throws EncoderException
    {
        // The cast assumes the caller passes a HugeContainingOctetString; any other type fails
        // here, outside the try block, so the exception is not wrapped.
        HugeContainingOctetString cont = (HugeContainingOctetString) data;
        // Set only while the temporary encoding buffer is installed as the value, so the finally
        // block knows to reset the value to null.
        boolean replacing = false;
        ByteStorage bstore = null;
        OutputStream writer = null;

        try {
            // If the data has a decoded value component which we are asked
            // to encode, then do the work of encoding.

            AbstractData decoded = cont.getDecodedValue();

            // The contained value is encoded only when there are no raw octets, a decoded value
            // exists and option 32 is set. Otherwise the existing octets are encoded as they are.
            if ((cont.byteStorageValue() == null) &&
                (decoded != null) && coder.getOption(32)) {
                TypeInfo containedType;
                ContainingOctetStringInfo octetInfo =
                    (ContainingOctetStringInfo) typeInfo;

                // When the type information names no contained type, the decoded value's own type
                // is used instead.
                containedType = octetInfo.getContainedType();
                if (containedType == null) {
                    containedType = decoded.getTypeInfo();
                }

                // Encode the decoded value to a temporary buffer.

                EncodedBy encRd = octetInfo.getEncodedBy();
                // With no ENCODED BY rule, the contained value is encoded with the same rules as
                // the outer coder.
                if (encRd == null) {
                    encRd = (EncodedBy) coder.getEncodingRules();
                }

                GenericCoder nestedCoder = coder.getCoder(encRd);

                // If no coder exists for those rules, the decoded value is skipped and the plain
                // octet string encode runs on the unchanged value.
                if (nestedCoder != null) {
                    if (coder.tracingEnabled()) {
                        coder.trace(new PerTraceBeginContaining(nestedCoder, false));
                    }

                    // Starts as an empty buffer that the nested encoder fills.
                    bstore = (ByteStorage) coder.allocate(0);
                    writer = bstore.getWriter(false);

                    nestedCoder.encode(decoded, writer, containedType);

                    if (coder.tracingEnabled()) {
                        coder.trace(new PerTraceEndContaining(nestedCoder, true));
                    }

                    // The writer must be closed before the buffer becomes the value, so that every
                    // written octet is in the storage. Setting it to null stops the catch block
                    // from closing it a second time.
                    try {
                        writer.close();
                    } finally {
                        writer = null;
                    }

                    //
                    // Use the temporary buffer as the value, so the size seen
                    // by the octet string encoder and by the validation is the
                    // length of the encoding.  The value is reset afterwards.
                    //

                    cont.setValue(bstore);
                    // Set right after the value is replaced, so the finally block restores null
                    // even if validation or the outer encode fails.
                    replacing = true;

                    // Validation runs against the temporary value, so size constraints are checked
                    // against the length of the nested encoding.
                    if (coder.constraintsEnabled()) {
                        coder.encValidate(data, typeInfo);
                    }
                }
            }

            // Call the super coder to perform the encode.

            return (super.encode(coder, data, typeInfo, stream));
        } catch (Exception ex) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex2) {
                    // A failure while closing replaces the original exception.
                    ex = ex2;
                }
            }
            throw EncoderException.wrapException(ex);
        } finally {
            // The value is cleared before the buffer is freed, so the data never refers to a
            // deallocated storage.
            if (replacing) cont.setValue(null);
            if (bstore != null) bstore.deallocate();
        }
    }

    /**
     * Decode an unbounded, unconstrained <code>HugeContainingOctetString</code>.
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
            AbstractData data, TypeInfo typeInfo) throws DecoderException
    {
        HugeContainingOctetString cont = (HugeContainingOctetString) data;
        ByteStorage bstore = null;
        InputStream reader = null;
        boolean replacing = false;

        try {
            // The bitfield opens before the length and contents are read. It is closed later
            // either as the base for nested positions or when the raw octets' position is
            // recorded.
            if (coder.positionsEnabled()) {
                stream.beginBitfield(false);
            }

            //
            // Call the super coder to perform the decode.
            //

            super.decode(coder, stream, data, typeInfo);

            //
            // If the data has a decoded value component which we are asked
            // to decode and we have the data to do so then, do the work of
            // decoding.
            //

            if (coder.getOption(32)) {
                TypeInfo containedType;
                ContainingOctetStringInfo octetInfo =
                    (ContainingOctetStringInfo) typeInfo;
                // Unlike encode, decoding has no decoded value to take a type from. Without a
                // contained type in the type information, the contents stay raw octets.
                containedType = octetInfo.getContainedType();

                if (containedType != null) {
                    EncodedBy encRd = octetInfo.getEncodedBy();
                    if (encRd == null)
                        encRd = (EncodedBy) coder.getEncodingRules();

                    GenericCoder nestedCoder = coder.getCoder(encRd);

                    if (nestedCoder != null) {
                        if (coder.tracingEnabled()) {
                            coder.trace(new PerTraceBeginContaining(nestedCoder, true));
                        }

                        // Validate the octet string before the nested decode.

                        if (coder.constraintsEnabled()) {
                            // The octet string is validated while it still holds the raw octets,
                            // because those octets are discarded once the nested decode succeeds.
                            coder.decValidate(data, typeInfo);
                        }

                        bstore = cont.byteStorageValue();
                        reader = bstore.getReader();

                        // The nested input is limited to the octet string's length in bits (for
                        // example 5 octets give 40 bits), so the nested decode cannot read past
                        // the contents.
                        BitInput inputStream =
                            new BitInput(reader, cont.getSize() * 8);

                        if (coder.positionsEnabled()) {
                            // Closing the bitfield here makes the octet string's position the base
                            // for positions inside the contained value.
                            inputStream.enablePositions(stream.endBitfield());
                        }

                        AbstractData newVal = nestedCoder.decode(inputStream,
                                                            containedType);

                        if (coder.tracingEnabled()) {
                            coder.trace(new PerTraceEndContaining(nestedCoder, false));
                        }

                        try {
                            reader.close();
                        } finally {
                            reader = null;
                        }

                        // Set before the decoded value is stored, so the finally block drops the
                        // raw octets even if storing fails.
                        replacing = true;

                        cont.setDecodedValue(newVal);
                    }
                }
            }

            //
            // Store the position of the octet string buffer for later use
            // if requested.  Don't do this if a decoded value is created.
            //

            if ((!replacing) && coder.positionsEnabled()) {
                // Only raw octets get a recorded position, because decoded ones have already been
                // freed by this point.
                coder.putBLOBPosition(cont.byteStorageValue(),
                                    stream.endBitfield());
            }
        } catch (Exception ex) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex2) {
                    ex = ex2;
                }
            }
            throw DecoderException.wrapException(ex);
        } finally {
            // After a nested decode the object keeps only the decoded value. If a failure happens
            // before that, the raw octets stay in place.
            if (replacing) {
                cont.setValue(null);
                bstore.deallocate();
            }
        }

        return (data);
    }

    /**
    * Singleton instance of this class for use by all encoders and decoders
    * requiring this functionality.
     */
    static PerCoderPrimitive c_primitive = new PerHugeContainingOctetString();
}
