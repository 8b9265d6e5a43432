package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.HugeOpenType;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * This class represents an encoded open type.
 *
 */
final class PerHugeOpenType extends PerCoderPrimitive {
    /**
     * Returns an instance of the <code>PerHugeOpenType</code> coder.
     *
     * @return  an instance of the <code>PerHugeOpenType</code> coder
     */
    static PerCoderPrimitive getInstance() {
        return c_primitive;
    }

    /**
     * Encode an unbounded <code>HugeOpenType</code>.
     *
     * @param   coder           the coder doing the encode
     * @param   data            the data to be encoded
     * @param   typeInfo        the type information
     * @param   stream          the encode bit stream
     *
     * @return  the number of bits in the result
     *
     * @exception   com.obvivia.coders.EncoderException
     *                  the encode failed
     */

    int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
            OutputBitStream stream) throws EncoderException {
        int bits = 0;

        try {
            //
            // Determine the type of the data.  If the open type has been
            // encoded, simply re-encode the same data.  If not, encode
            // the decoded value through a fragmenting stream.
            //

            HugeOpenType ot = (HugeOpenType) data;
            // Existing encoded octets take priority. The decoded value is used only when there are
            // no octets.
            ByteStorage bstore = ot.getEncodedValue();
            AbstractData decVal = ot.getDecodedValue();
            int len;

            if ((bstore == null) && (decVal != null)) {
                // Without option 8, a decoded-only open type cannot be encoded and is reported as
                // a zero-length open type.
                if (!coder.getOption(8)) {
                    throw new EncoderException(ExceptionDescriptor._zero_length_OpenType, null);
                } else {
                    // The value is encoded through a fragmenting wrapper over the outer stream.
                    // The wrapping is finished by completeWrappedEncoding, whose result is the bit
                    // count.
                    FragmentedOutputStream bufWriter = new FragmentedOutputStream(coder, stream);
                    try {
                        coder.encodeType(decVal, decVal.getTypeInfo(),
                                              null, -1, bufWriter);
                        bits = coder.completeWrappedEncoding(bufWriter, null, null, -1);
                    } finally {
                        // The wrapper is closed even when the encode fails.
                        bufWriter.close();
                    }
                }
            } else {
                // If both the encoded and decoded values are null, the length is 0 and is rejected
                // below, so an empty open type is never written.
                len = (int) ((bstore != null) ? bstore.getSize() : 0);

                if (len < 0)
                    throw new EncoderException(ExceptionDescriptor._indef_len_VIF, null);

                if (len == 0) {
                    throw new EncoderException(ExceptionDescriptor._zero_length_OpenType, null);
                } else {
                    // Encode the open type.
                    bits = PerByteStorage.encodeByteArray(bstore, coder, stream, true);
                }
            }

        } catch (Exception ex) { // Catch and re-throw any exceptions
            throw EncoderException.wrapException(ex);
        }

        return (bits);
    }

    /**
     * Decode an unbounded, unconstrained <code>HugeOpenType</code>.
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
            AbstractData data, TypeInfo typeInfo) throws DecoderException {
        // If the data value of the open type is decoded, retrieve
        // type information for it.

        if (coder.getOption(8) &&
            (typeInfo instanceof OpenTypeInfo)) {
            try {
                HugeOpenType ot = (HugeOpenType) data;
                TypeInfo openTypeInfo = null;

                // When the resolver finds no type, the value falls through and is kept as raw
                // octets.
                openTypeInfo = coder.getResolver().resolve(ot, (OpenTypeInfo) typeInfo);

                // If type information for the open type is found, decode its
                // data.

                if (openTypeInfo != null) {
                    AbstractData decodeVal = null;
                    FragmentedInputStream bufReader = new FragmentedInputStream(coder, stream);
                    if (coder.positionsEnabled())
                        bufReader.enablePositions(stream.beginBitfield(false));
                    try {
                        decodeVal = coder.decodeType(bufReader, null,
                                                    openTypeInfo, null, -1);

                        // This consumes what is left of the wrapped data, so the outer stream ends
                        // up after the open type.
                        coder.completeWrappedEncoding(bufReader, null, null, -1);
                        ot.setDecodedValue(decodeVal);
                        // The encoded octets are cleared so that only the decoded value remains; a
                        // later encode re-encodes it.
                        ot.setEncodedValue(null);
                    } finally {
                        // The bitfield is closed even when the nested decode fails.
                        if (coder.positionsEnabled())
                            stream.endBitfield();
                        bufReader.close();
                    }
                    return (data);
                }
            } catch (Exception ex) {
                throw DecoderException.wrapException(ex);
            }
        }

        //
        // The value of the open type cannot be decoded.  Store
        // it in the encoded value buffer so the application can decode
        // it later or simply re-encode it.
        //

        try {
            HugeOpenType ot = (HugeOpenType) data;

            if (coder.positionsEnabled()) {
                stream.beginBitfield(false);
            }

            // The octets are kept as read, so the application can decode them later or re-encode
            // them unchanged.
            ByteStorage bstore = PerByteStorage.decodeByteArray(stream, coder, data, true);
            ot.setEncodedValue(bstore);
            if (coder.positionsEnabled()) {
                PerBitField posn = stream.endBitfield();
                // The position is recorded against the encoded BLOB of the stored value.
                coder.putBLOBPosition(ot.getEncodedBLOB(), posn);                
            }

        } catch (Exception ex) { // Catch and re-throw any exceptions
            throw DecoderException.wrapException(ex);
        }

        return (data);
    }

    /**
    * Singleton instance of this class for use by all encoders and decoders
    * requiring this functionality.
     */
    static PerCoderPrimitive c_primitive = new PerHugeOpenType();
}
