/*
 * Converts an OCTET STRING value to and from hexadecimal XER text. encode writes each octet as two
 * hex digits and groups them when the coder is not compact. decode reads characters from the coder
 * until it returns -1 and packs each pair of hex digits into one byte. Values longer than
 * BYTES_PER_LINE octets are placed on their own indented lines. c_primitive holds a shared
 * instance, and the class keeps no state between calls.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OctetString;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.HexTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class XerOctetString extends XerPrimitive {

    static XerOctetString c_primitive = new XerOctetString();


    protected XerOctetString() { 
    }

    public void encode( XerCoder coder, AbstractData data, TypeInfo typeInfo, XerWriter stream) throws EncoderException, IOException {
        OctetString octetString = (OctetString)data;
        int length = octetString.getSize();
        byte[] octets = octetString.byteArrayValue();
        // Only values over 32 octets get their own indented block, so a value of exactly 32 octets
        // stays on the element's line.
        boolean newlines = length > BYTES_PER_LINE;
        int count = 0;

        if (coder.tracingEnabled())
            coder.trace(new XerTraceContents(Debug.debugOctets(octets, 0, length, coder.getTraceLimit())));

        if (newlines) {
            coder.indent();
            coder.newline(stream);
        }

        if (coder.isCompact()) {
            for (int octet = 0; octet < length; octet++) {
                // The byte is sign-extended, so the masks keep just four bits: 0xAB becomes -85,
                // and -85 >> 4 & 0xF gives 0xA.
                int val = octets[octet];

                stream.write(HexTool.hexDigit(val >> 4 & 0xF));
                stream.write(HexTool.hexDigit(val & 0xF));
            }
        }
        else {
            for (int octet = 0; octet < length; octet++) {
                // A space separates each group of four octets, and a newline replaces it after
                // every 32, so 5 octets come out as 01020304 05. count restarts at 0 here and is
                // then raised to 1 for the octet that opens the new line.
                if (count == BYTES_PER_LINE) {
                    coder.newline(stream);
                    count = 0;
                }
                else if (count > 0 && (count & 3) == 0) {
                    stream.write(' ');
                }
                count++;
                
                int val = octets[octet];

                stream.write(HexTool.hexDigit(val >> 4 & 0xF));
                stream.write(HexTool.hexDigit(val & 0xF));
            }
        }

        // Undenting before the final newline undoes the indent taken at the start, so the two
        // calls stay paired.
        if (newlines) {
            coder.undent();
            coder.newline(stream);
        }

    }

    public AbstractData decode( XerCoder coder, AbstractData data, TypeInfo typeInfo, XerReader stream) throws DecoderException, IOException {
        OctetString octetString = (OctetString)data;

        // An empty element yields a zero-length value without reading any characters.
        if (coder.isEmptyElement()) {
            octetString.setValue(new byte[0]);
            if (coder.tracingEnabled())
                coder.trace(new XerTraceContents(Debug.debugOctets(octetString.byteArrayValue(), 0,
                    0, coder.getTraceLimit())));
            return data;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0, val = 0, c;
        
        while ((c = coder.getNextChar(stream, "OCTET STRING")) != -1) {
            count++;

            int digit = Character.digit((char)c, 16);

            // Any character that is not a hex digit aborts the whole decode.
            if (digit == -1) {
                throw new DecoderException(ExceptionDescriptor._xml_invalid_hex_digit, null, String.valueOf((char)c));
            }

            val = (val << 4) + digit;

            // Two digits complete a byte: for "A5", val goes to 0xA and then to 0xA5 before it is
            // written and cleared.
            if (count == 2) {  
                out.write(val);
                count = val = 0;
            }
        }

        // If odd number of xHex digits, pad the right side of last one with zero
        if (count == 1) {
            // For "ABC" the output is 0xAB followed by 0xC0.
            out.write(val << 4);
        }

        octetString.setValue(out.toByteArray());
        if (coder.tracingEnabled())
            coder.trace(new XerTraceContents(Debug.debugOctets(octetString.byteArrayValue(), 0,
                octetString.getSize(), coder.getTraceLimit())));

        return octetString;
    }

    /**
     * Octets per output line in non-compact mode, and the length above which encode moves the
     * value onto separate lines.
     */
    static final int BYTES_PER_LINE = 32;
}
