/*
 * Converts UTF-8 strings between value objects and BER content octets, writing each character
 * through a UTF-8 writer and decoding a byte array with a rewindable reader. Decoding reads the
 * buffer twice: once to count characters and once to fill an array of that size. It chooses 16-bit
 * or 32-bit storage by the value's class.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.UTF8String16;
import com.obvivia.asn1.UTF8String32;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public class BerUTF8String extends BerPrimitive {
    public static BerUTF8String c_primitive = new BerUTF8String();

    protected BerUTF8String() {
    }

    public long
        encode(BerCoder coder, AbstractData value, TypeInfo root,
                       OutputStream stream) throws EncoderException, IOException {
        int i;
        long len = 0;
        AbstractString data = (AbstractString)value;
        int n = data.getSize();
        BerUTF8Writer writer = new BerUTF8Writer(stream);

        // Characters go last to first, and each one's UTF-8 bytes are handed over as a single
        // block, so a stream that fills from the end keeps the characters in order and each
        // multi-byte sequence intact.
        for (i = n - 1; i >= 0; i--)
            writer.writeChar(data.getChar(i));

        len += writer.getBytesWritten();
        return len;
    }

    public AbstractData
            decode(BerCoder coder, AbstractData value, TypeInfo root,
                                DecoderInputStream stream) throws DecoderException,
                                        IOException {

        byte[] tmp = coder.decodeBytes(stream, false, true);
        BerUTF8Reader reader = new BerUTF8Reader(tmp);

        try {
            if (value instanceof UTF8String16)
                readChars(reader, coder, (UTF8String16)value);
            else
                readChars(reader, coder, (UTF8String32)value);
        } catch(UTFDataFormatException ufe) {
            throw new DecoderException(ExceptionDescriptor._bad_UTF8_char, null,
                                                    ufe.getMessage());
        } catch(IOException ioe) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                                                    ioe.getMessage());
        }

        return value;
    }

    void readChars(BerUTF8Reader reader, BerCoder coder,
                    UTF8String16 text) throws IOException {

        int ch;
        int charCount = 0;
        while (reader.readChar() != -1)
            charCount++;

        char[] ucs2array = new char[charCount];
        reader.reset();
        ch = reader.readChar();
        int i = 0;

        while (ch != -1) {
            // A 16-bit target cannot hold code points above 65535, so one such character fails the
            // whole decode; empty content yields an empty array.
            if (ch < 0 || ch > 65535)
                throw new UTFDataFormatException("character is too big for UCS-2");
            ucs2array[i++] = (char)ch;
            ch = reader.readChar();
        }
        text.setValue(ucs2array);
    }

    void readChars(BerUTF8Reader reader, BerCoder coder,
                    UTF8String32 text) throws IOException {

        int ch;
        int charCount = 0;
        while (reader.readChar() != -1)
            charCount++;

        int[] ucs4array = new int[charCount];
        reader.reset();
        ch = reader.readChar();
        int i = 0;

        while (ch != -1) {
            ucs4array[i++] = ch;
            ch = reader.readChar();
        }
        text.setValue(ucs4array);
    }
}
