package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.BitString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.BitStringInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BitTool;
import com.obvivia.util.ExceptionDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * XerBitString class.
 *
 * @see XerCoder
 */


class XerBitString extends XerPrimitive
{
    //
    // Class variable initialization
    //

    static XerBitString c_primitive = new XerBitString();

    //
    // XerBitString implementation constants
    //

    static final int BITS_PER_LINE = 64;

    /**
     * Constructor
     */

    protected XerBitString()
    {
    }

    /**
     * Encodes the BITSTRING type into XER
     *
     * @param coder  the coder instance to use for the encoding process
     * @param typedval  the object instance being encoded
     * @param typeinfo a metadata construct which describes the type being encoded
     * @param ostr  the output stream to be used for building the encoded token sequence
     * @exception EncoderException a run time exception has occurred in the encoding phase
     * @exception IOException an I/O error has occurred in the encoding phase
     */

    public void encode(XerCoder coder, AbstractData typedval, TypeInfo typeinfo, XerWriter ostr)
        throws EncoderException, IOException
    {
        BitString bs = (BitString) typedval;
        BitStringInfo binfo = (BitStringInfo) typeinfo;
        long nbits = bs.getSize();

        if (binfo.hasNamedBits()) {
            // With named bits, trailing zero bits are not written. For example, 1010 0000 with
            // named bits is written as "101".
            nbits = BitTool.truncateTrailingZeroes(bs);
        }
        int nbytes = (int) ((nbits + 7) >> 3);
        // Values over 40 bits go on their own indented lines. Shorter ones stay inline with the
        // enclosing tags.
        boolean multiline = nbits > 40;
        int bitCount = 0;

        if (multiline) {

            // A multiline BIT STRING starts on a new, indented line.
            coder.indent();
            coder.newline(ostr);
        }
        // Compact output writes the bits as one unbroken run of '0' and '1'.
        if (coder.isCompact()) {
            for (int column = 0; column < (int) nbits; column++) {
                if (bs.getBit(column)) {
                    ostr.write('1');
                }
                else {
                    ostr.write('0');
                }
            }
        }
        else {
            for (int column = 0; column < (int) nbits; column++) {
                // Readable output puts a space after every 8 bits and starts a new line after 64
                // bits. For example, 20 bits become "10110010 11110000 1010".
                if (bitCount == BITS_PER_LINE) {
                    coder.newline(ostr);
                    bitCount = 0;
                }
                else if (bitCount > 0) {
                    if ((bitCount & 7) == 0) {
                        ostr.write(' ');
                    }
                }
                bitCount++;

                if (bs.getBit(column)) {
                    ostr.write('1');
                }
                else {
                    ostr.write('0');
                }
            }
        }

        if (multiline) {
            coder.undent();
            coder.newline(ostr);
        }

        // Nothing should be added after the last new line for multiline  BIT STRING.

    }

    /**
     * Decodes XER data for a BIT STRING constructed type
     *
     * @param coder  the coder instance to use for the decoding process
     * @param typedval  the object instance to decode
     * @param typeinfo  a metadata construct to use for decoding the stream
     * @param istr  the input stream from which to read encoded data
     * @return a decoded object instance
     */

    public AbstractData decode(XerCoder coder, AbstractData typedval, TypeInfo typeinfo, XerReader istr)
        throws DecoderException, IOException
    {
        BitString dest = (BitString) typedval;
        // An empty element decodes to a zero-length bit string.
        if (coder.isEmptyElement()) {
            dest.setValue(new byte [0], 0);
            return typedval;
        }
        ByteArrayOutputStream bstr = new ByteArrayOutputStream();
        int c, n = 0, m = 0, bits = 0;

        while ((c = coder.getNextChar(istr, "BIT STRING")) != -1) {
            int d = Character.digit((char) c, 2);

            n++; m++;
            // Only '0' and '1' are accepted. Any other character fails, and the message names that
            // character.
            if (c != '0' && c != '1') {
                throw new DecoderException(ExceptionDescriptor._xml_invalid_bin_digit, null,
                          String.valueOf((char) c));
            }
            // Bits are packed most significant first, and each completed group of 8 becomes one
            // byte.
            bits = (bits << 1) + (c == '0' ? 0 : 1);
            if (n == 8) {
                bstr.write(bits);
                bits = n = 0;
            }
        }

        // A partial last byte is padded with zero bits on the right, and m keeps the exact length.
        // For example, "101" becomes 0xA0 with length 3.
        if (n > 0) {
            while (n < 8) {
                bits <<= 1;
                n++;
            }
            bstr.write(bits);
        }
        dest.setValue(bstr.toByteArray(), m);
        return typedval;
    }

    //
    //  Tracing hook for the decoded bit string; only queries the trace limit.
    //

    protected static void debugBits(byte[] value, int wbits, int nbits, XerCoder coder)
    {
        if (coder.getTraceLimit() < 3) return;

    }

}
