package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.cldc.CharArrayWriter;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.util.UTF8Reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Converter for ASN.1 type <code>UTF8String</code>
 *
 */

final class EXerUTF8String16 extends EXerString
{
    /**
     * Returns a constant instance of this Coder.
     *
     * @return A <code>EXerPrimitive</code> object.
     *
     */
    static EXerPrimitive getInstance()
    {
        return c_primitive;
    }

    /**
     * Writes a UTF8String16 object to an output stream.
     *
     * @param es
     *        The <code>EXerCoder</code> in use.
     *
     * @param value
     *        A <code>AbstractData</code> object.
     *
     * @param prop
     *        A <code>TypeInfo</code> object.
     *
     * @param ps
     *        The stream to write to.
     *
     * @throws EncoderException
     *            On an encoder error.
     */

    protected void encode(EXerCoder es, AbstractData value, TypeInfo prop,
            EXerWriter ps)
            throws EncoderException
    {
        // For an ANY-ELEMENT type, checkEmbedValues runs before the string is written; the string
        // itself is still written by the normal string encoding.
        XTags xerInst = es.getXERInstructions(prop);
        if (xerInst != null && xerInst.isAnyElement())
              es.checkEmbedValues(ps);
        super.encode(es, value, prop, ps);
    }


    /**
     * Decodes a UTF8String16 value.
     *
     * @param es
     *        The <code>EXerCoder</code> in use.
     *
     * @param value
     *        A <code>AbstractData</code> object.
     *
     * @param prop
     *        A <code>TypeInfo</code> object.
     *
     * @param ps
     *        The stream to read from.
     *
     * @throws DecoderException
     *          On a decoder error.
     *
     * @return The converted data as a <code>AbstractData</code>
     *        object.
     *
     */
    protected AbstractData decode(EXerCoder es, AbstractData value,
            TypeInfo prop, EXerReader ps)
            throws DecoderException, IOException
    {
        XTags xerInst = es.getXERInstructions(prop);
        // An ANY-ELEMENT value holds the whole element markup, so it is captured raw instead of
        // being read as character text.
        if (xerInst != null && xerInst.isAnyElement())
            return decodeAnyElement(es, value, prop, ps);
        else
        	return super.decode(es, value, prop, ps);
    }

    /**
     * Parses an UTF8String16 value as OpenType sequence.
     *
     * @param es
     *        The <code>EXerCoder</code> in use.
     *
     * @param value
     *        A <code>AbstractData</code> object.
     *
     * @param prop
     *        A <code>TypeInfo</code> object.
     *
     * @param ps
     *        The stream to read from.
     *
     * @return The converted data as a <code>AbstractData</code>
     *        object.
     *
     * @throws DecoderException
     *          On a decoder error.
     *
     */
   protected AbstractData decodeAnyElement(EXerCoder es, AbstractData value,
            TypeInfo prop, EXerReader ps)
            throws DecoderException, IOException
    {
        // The string value is filled in place and the same object is returned.
        AbstractString16 str = (AbstractString16) value;
        // Copy the saved bytes, decoding them as UTF-8 characters.
    	OpenTypeDecoderStream otstream;
    	// The writer gets the re-encoded start tag first, then the contents decoded below, so the
    	// stored string holds the whole element.
    	CharArrayWriter writer = new CharArrayWriter();
    	// If the reader is already an OpenTypeDecoderStream, use it
        // directly. Otherwise wrap it and decode the start tag first.
        if (ps instanceof OpenTypeDecoderStream)
        {
            // An existing OpenTypeDecoderStream is used as is, and its start tag is not decoded
            // again here.
            otstream = (OpenTypeDecoderStream) ps;
        }
        else
        {
            otstream = new OpenTypeDecoderStream(ps);
            // A plain reader is wrapped, and its start tag is decoded before reset so it is not
            // among the saved content bytes.
            es.decodeStartTag(otstream);
        }
        otstream.reset();
        es.reencodeStartTag(writer);
        es.skipContents(otstream);
        byte[] bytes = otstream.getSavedBytes();
        ByteArrayInputStream instream = new ByteArrayInputStream(bytes);
        int tok;
        // readChar returns -1 at the end of the saved bytes; each character decoded before that is
        // appended in order.
        while ((tok = UTF8Reader.readChar(instream)) != -1) {
            writer.write(tok);
        }

        // Any earlier value of the string is replaced.
        str.setValue(writer.toString());
        return value;

    }

    /**
     * Constant instance of UTF8String16
     */
    static EXerPrimitive c_primitive = new EXerUTF8String16();

}
