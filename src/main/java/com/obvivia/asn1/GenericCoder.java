package com.obvivia.asn1;

import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A coder of some encoding rules, as {@link EncodingRules} create it: it
 * encodes and decodes a value of a given type. Contained values (CONTAINING)
 * are coded through this interface.
 */
public interface GenericCoder
{
    /**
     * Encodes a value as a value of the given type.
     *
     * @param value  the value
     * @param out    the stream the encoding is written to
     * @param type   the type of the value
     * @exception EncoderException if the value cannot be encoded
     */
    public void encode(AbstractData value, OutputStream out, TypeInfo type)
	throws EncoderException;

    /**
     * Decodes a value of the given type.
     *
     * @param in    the stream the encoding is read from
     * @param type  the type of the value, or null to detect it where the
     *              rules allow it
     * @return the decoded value
     * @exception DecoderException if the encoding cannot be decoded
     */
    public AbstractData decode(InputStream in, TypeInfo type)
	throws DecoderException;

    /**
     * Returns the encoding rules of this coder.
     *
     * @return the encoding rules
     */
    public EncodingRules getEncodingRules();
}
