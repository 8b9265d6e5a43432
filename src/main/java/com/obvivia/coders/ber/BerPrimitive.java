package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the BER primitives: each encodes and decodes the contents of the values of one kind of
 * type. {@link BerCoder} answers each <code>getPrimitive</code> with the shared instance (the
 * <code>c_primitive</code>) for the data class, writes and checks the tags and lengths around the
 * contents, and asks the primitive for the form of the encoding.
 */
public abstract class BerPrimitive
{
    protected BerPrimitive() {
    }

    /**
     * Encodes the contents of a value. With definite lengths the contents are written backwards
     * (the coder writes the length and tags after them); otherwise they are written forwards, a
     * primitive encoding preceded by its length.
     *
     * @param coder   The BER coder object.
     * @param data    The value to encode.
     * @param info    The type information of the value.
     * @param out     The stream onto which the encoding is written.
     * @return        The number of octets written.
     * @throws EncoderException Thrown on encoding errors.
     * @throws IOException Thrown on I/O errors.
     */
    public abstract long encode(BerCoder coder, AbstractData data, TypeInfo info,
                                OutputStream out)
        throws EncoderException, IOException;

    /**
     * Decodes the contents of a value. The tags and length of the value have been decoded by the
     * coder when this is called.
     *
     * @param coder   The BER coder object.
     * @param data    The value to decode into.
     * @param info    The type information of the value.
     * @param in      The stream from which the contents are read.
     * @return        The decoded value.
     * @throws DecoderException Thrown on decoding errors.
     * @throws IOException Thrown on I/O errors.
     */
    public abstract AbstractData decode(BerCoder coder, AbstractData data, TypeInfo info,
                                        DecoderInputStream in)
        throws DecoderException, IOException;

    /**
     * Tells whether the values of this primitive use the constructed form.
     *
     * @param data    The value.
     * @return        true iff the value is encoded in the constructed form.
     */
    public boolean isConstructed(AbstractData data) {
        return false;
    }

    /**
     * Tells whether a value of the given type uses the constructed form.
     *
     * @param coder   The BER coder object.
     * @param data    The value.
     * @param info    The type information of the value.
     * @return        true iff the value is encoded in the constructed form.
     * @throws IOException Thrown on I/O errors.
     */
    public boolean isConstructed(BerCoder coder, AbstractData data, TypeInfo info)
        throws IOException {
        return isConstructed(data);
    }

    /**
     * Returns the form of the encoding: 0 for the primitive form, 1 for the constructed form,
     * 2 when the primitive writes the innermost tag itself.
     *
     * @param coder   The BER coder object.
     * @param data    The value.
     * @param info    The type information of the value.
     * @return        The form of the encoding.
     * @throws IOException Thrown on I/O errors.
     */
    public int getForm(BerCoder coder, AbstractData data, TypeInfo info)
        throws IOException {
        return isConstructed(coder, data, info) ? 1 : 0;
    }

    /**
     * Tells whether the type has no tag of its own (CHOICE, open type), so that the tag decoded
     * before the contents belongs to the value inside.
     *
     * @return        true iff the type is tagless.
     */
    boolean isTagless() {
        return false;
    }

    /**
     * Returns the first tag of a value: the outermost tag of its type.
     *
     * @param coder   The BER coder object.
     * @param data    The value.
     * @param info    The type information of the value.
     * @return        The first tag, or 0 if the type has none.
     * @throws MetadataException Thrown if the type information cannot be read.
     */
    public short getDataTag(BerCoder coder, AbstractData data, TypeInfo info)
        throws MetadataException {
        Tags tags = info.getTags();
        return (tags == null || tags.count() == 0) ? 0 : tags.getTag(0);
    }
}
