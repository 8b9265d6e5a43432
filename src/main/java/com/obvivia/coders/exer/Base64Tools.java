/*
 * Converts between bytes and BASE64 text in both directions using stream filters. encode and
 * decode push a whole array through an encoder or decoder OutputStream into a
 * ByteArrayOutputStream. decodeString chains the decoder into UTF8CharsWriter so that decoded
 * bytes become characters. The encoder turns each three input bytes into four digits from
 * cB64ARRAY, and both decoders map characters back to digit values through cB64CODE, rebuilding
 * bytes four digits at a time. The output streams keep partial-group state between calls, so they
 * must be closed before their collected output is read.
 */
package com.obvivia.coders.exer;

import java.io.CharArrayWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Base64Tools {

    /********************************************************************
     * Maps the ASCII characters '+' through 'z' to their BASE64 digit
     * values. -128 marks a character that is not a BASE64 digit and
     * 64 marks the padding character '='.
     */

    private static final byte[] cB64CODE = {62,         // +
        /* 44 */     -128, -128, -128,        // ,-.
        /* 47 */      63,                     // /
        /* 48 */         52, 53, 54, 55, 56, 57, 58, 59, 60, 61, // 0123456789
        /* 58 */         -128, -128, -128, 64,    // :;<=
        /* 62 */         -128, -128, -128,        // >?@
        /* 65 */         0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,   // A ... L
        /* 78 */ 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,  // M ... Z
        /* 91 */         -128, -128, -128, -128, -128, -128,   // [\]^_`
        /* 97 */        26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38,   // a ... m
        /* 110 */        39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51    // n ... z
    };

    /********************************************************************
     * The BASE64 alphabet, indexed by digit value.
     */


    private static final byte[] cB64ARRAY = {
        /* 0 */     65, 66, 67, 68, // ABCD
        /* 4 */     69, 70, 71, 72, // EFGH
        /* 8 */     73, 74, 75, 76, // IJKL
        /* 12 */    77, 78, 79, 80, // MNOP
        /* 16 */    81, 82, 83, 84, // QRST
        /* 20 */    85, 86, 87, 88, // UVWX
        /* 24 */    89, 90, 97, 98, // YZ a b
        /* 28 */    99, 100, 101, 102, // c d e f
        /* 32 */    103, 104, 105, 106, // g h i j
        /* 36 */    107, 108, 109, 110, // k l m n
        /* 40 */    111, 112, 113, 114, // o p q r
        /* 44 */    115, 116, 117, 118, // s t u v
        /* 48 */    119, 120, 121, 122, // w x y z
        /* 52 */    48, 49, 50, 51, // 0 1 2 3
        /* 56 */    52, 53, 54, 55, // 4 5 6 7
        /* 60 */    56, 57, 43, 47  // 8 9 + /
    };

    /**
     * close() emits the final one- or two-byte group with padding and flushes the 512-byte buffer
     * into lOut, so toByteArray must come after it. Example: {0x4D, 0x61} yields "TWE=".
     */
    static byte[] encode(byte[] pBytes) throws IOException {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        Base64EncoderOutputStream lBase64Out =
                new Base64EncoderOutputStream(lOut);
        lBase64Out.write(pBytes);
        lBase64Out.close();
        byte[] resb = lOut.toByteArray();
        lOut.close();
        return resb;
    }

    /**
     * Whitespace is skipped and characters outside '+'..'z' are dropped. close() throws
     * IOException when the digit count is not a multiple of four. Example: "TWFu" gives the bytes
     * 0x4D 0x61 0x6E.
     */
    static byte[] decode(byte[] pBytes) throws IOException {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        Base64DecoderOutputStream lBase64Out =
                new Base64DecoderOutputStream(lOut);
        lBase64Out.write(pBytes);
        lBase64Out.close();
        byte[] resb = lOut.toByteArray();
        lOut.close();
        return resb;
    }

    /**
     * Decoded bytes pass through UTF8CharsWriter into chars. The string is taken only after
     * close() has flushed the chain.
     */
    static String decodeString(byte[] pBytes) throws IOException {
        CharArrayWriter chars = new CharArrayWriter();
        UTF8CharsWriter lUTF8Out = new UTF8CharsWriter(chars);
        Base64DecoderOutputStream lBase64Out =
                new Base64DecoderOutputStream(lUTF8Out);
        lBase64Out.write(pBytes);
        lBase64Out.close();
        return chars.toString();
    }

    /**
     * Buffers digits in mBuf and encodes each completed group of three input bytes; one or two
     * bytes left at the end wait in remainingBytes until close().
     */
    static class Base64EncoderOutputStream extends OutputStream {

        private static final byte cPAD = '=';
        private static final int cBASE64_LINE_LENGTH = 76;

        private OutputStream mOut;
        private byte[] mBuf;
        private int mCount;
        private int mBufLen;
        private byte[] remainingBytes = new byte[3];
        private int nbRemainingBytes = 0;
        /**
         * Counts emitted digits only, not newlines or indent spaces, so each full line holds 76
         * digits (19 groups).
         */
        private int nbBytesWritten = 0;
        private int mIndent = 0;

        public Base64EncoderOutputStream(OutputStream pOut) {
            mOut = pOut;
            mBuf = new byte[512];
            mBufLen = mBuf.length;
        }

        public Base64EncoderOutputStream(OutputStream pOut, int pIndent) {
            this(pOut);
            mIndent = pIndent;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = 0; i < len; i++) {
                write(b[off + i]);
            }
        }

        @Override
        public void write(int argByte) throws IOException {
            // A group is encoded as soon as its third byte arrives, so nbRemainingBytes is below 3
            // between calls.
            remainingBytes[nbRemainingBytes++] = (byte) argByte;
            if (nbRemainingBytes == 3) {
                write3Bytes();
            }
        }

        private void write3Bytes() throws IOException {
            // The break comes before a group and so only when more digits follow: after 76, 152,
            // ... digits, and never at the very end.
            if ((nbBytesWritten != 0) && (nbBytesWritten % cBASE64_LINE_LENGTH == 0)) {
                newLineIndent();
            }
            // The newline may have filled the buffer through writeByte, so room for four digits is
            // checked after it.
            if (mCount + 4 > mBufLen) {
                flush();
            }
            // Each byte is sign-extended to int; shifting left by 24 and then unsigned right drops
            // the extension. Example: 0x4D 0x61 0x6E give concat 0x4D616E, split into 6-bit digits
            // 19, 22, 5, 46, i.e. "TWFu".
            int concat =
                    (remainingBytes[0] << 24) >>> 8
                    | (remainingBytes[1] << 24) >>> 16
                    | (remainingBytes[2] << 24) >>> 24;
            mBuf[mCount++] = cB64ARRAY[concat >>> 18];
            mBuf[mCount++] = cB64ARRAY[(concat >>> 12) & 0x3F];
            mBuf[mCount++] = cB64ARRAY[(concat >>> 6) & 0x3F];
            mBuf[mCount++] = cB64ARRAY[concat & 0x3F];
            nbRemainingBytes = 0;
            nbBytesWritten += 4;
        }

        @Override
        public void close() throws IOException {
            // mOut is flushed but mOut.close() is not called; getSink() still returns it.
            writeRemainingBytes();
            flush();
        }

        public OutputStream getSink() {
            return mOut;
        }

        /**
         * A one-byte tail gives two digits and two '=', a two-byte tail three digits and one '='.
         * Example: 0x4D alone gives concat 0x4D0000 and digits 19 and 16, so "TQ==".
         */
        private void writeRemainingBytes() throws IOException {
            int concat;
            if (nbRemainingBytes == 0) {
                return;
            } else {
                if ((nbBytesWritten != 0) && (nbBytesWritten % cBASE64_LINE_LENGTH == 0)) {
                    newLineIndent();
                }
                if (mCount + 4 > mBufLen) {
                    flush();
                }
                concat = (remainingBytes[0] << 24) >>> 8;
                if (nbRemainingBytes > 1) {
                    concat |= (remainingBytes[1] << 24) >>> 16;
                }
                mBuf[mCount++] = cB64ARRAY[concat >>> 18];
                mBuf[mCount++] = cB64ARRAY[(concat >>> 12) & 0x3F];
                if (nbRemainingBytes == 2) {
                    mBuf[mCount++] = cB64ARRAY[(concat >>> 6) & 0x3F];
                }
                int nbPadding = 3 - nbRemainingBytes;
                while (nbPadding > 0) {
                    mBuf[mCount++] = cPAD;
                    nbPadding--;
                }
                nbRemainingBytes = 0;
            }
        }

        private void newLineIndent() throws IOException {
            writeByte((byte) '\n');
            for (int i = 0; i < mIndent; i++) {
                writeByte((byte) ' ');
            }
        }

        private void writeByte(byte argByte) throws IOException {
            if (mCount == mBufLen) {
                flush();
            }
            mBuf[mCount++] = argByte;
        }

        /**
         * Writes only whole-group digits already in mBuf; a pending partial group is emitted by
         * close(), not here.
         */
        public void flush() throws IOException {
            if (mCount > 0) {
                mOut.write(mBuf, 0, mCount);
                mCount = 0;
            }
            mOut.flush();
        }
    }

    /**
     * Collects four digit values in base64Buf and writes up to three decoded bytes per full group.
     * nbPad is never reset, so after any '=' only '=' and whitespace may follow.
     */
    static class Base64DecoderOutputStream extends OutputStream {

        private static final int cDECODE_BUF_SIZE = 4;
        int[] base64Buf = new int[cDECODE_BUF_SIZE];
        int bufSize = 0;
        int nbPad = 0;
        private OutputStream mOut;

        public Base64DecoderOutputStream(OutputStream pOut) {
            mOut = pOut;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = 0; i < len; i++) {
                write(b[off + i]);
            }
        }

        @Override
        public void write(int argByte) throws IOException {
            if (EXerChars.isWhitespace(argByte)) {
                return;
            }
            // A digit after padding throws, and a third '=' always throws.
            if (nbPad > 0) {
                if (argByte != '=') {
                    throw new IOException("Unexpected digit after a padding character: " + (char) argByte);
                }
                nbPad++;
                if (nbPad > 2) {
                    throw new IOException("Too many padding characters");
                }
            }
            if (argByte >= '+' && argByte <= 'z') {
                byte val = Base64Tools.cB64CODE[argByte - '+'];
                // The table's -128 has bit 0x80 set and its 64 has bit 0x40 set, while real digits
                // 0..63 have neither. Padding is stored as digit 0 so that the group still
                // completes at four entries.
                if ((val & 0x80) != 0) {
                    throw new IOException("Invalid BASE64 digit: " + (char) argByte);
                } else if ((val & 0x40) != 0) {
                    base64Buf[bufSize++] = 0;
                    nbPad++;
                } else {
                    base64Buf[bufSize++] = val;
                }
            }
            if (bufSize == cDECODE_BUF_SIZE) {
                write4Bytes();
            }
        }

        /**
         * Example "TWFu" = 19, 22, 5, 46: byte1 = 76|1 = 0x4D, byte2 = 96|1 = 0x61, byte3 = 64|46
         * = 0x6E. One '=' drops byte3; two or more also drop byte2.
         */
        private void write4Bytes() throws IOException {
            int byte1 = ((base64Buf[0] << 2) & 0xFF) | ((base64Buf[1] >>> 4) & 0x03);
            mOut.write(byte1);
            if (nbPad < 2) {
                int byte2 = ((base64Buf[1] << 4) & 0xFF) | ((base64Buf[2] >>> 2) & 0x0F);
                mOut.write(byte2);
            }
            if (nbPad < 1) {
                int byte3 = ((base64Buf[2] << 6) & 0xFF) | (base64Buf[3] & 0x3F);
                mOut.write(byte3);
            }
            bufSize = 0;
        }

        @Override
        public void close() throws IOException {
            // mOut is flushed before the digit count is checked, so complete groups reach the sink
            // even when close() then throws.
            mOut.flush();
            if (bufSize != 0) {

                throw new IOException("Invalid number of digits in the BASE64 encoding");
            }
        }
    }

    /**
     * Pulls characters from mIn on demand and returns decoded bytes one at a time from the
     * three-slot mBuf. cNext starts at cBUF_SIZE so that the first read fills the buffer.
     */
    public static class Base64DecoderInputStream extends InputStream {

        private static final int cBUF_SIZE = 3;
        InputStream mIn;
        int[] mBuf = new int[cBUF_SIZE];
        int cNext = cBUF_SIZE;
        boolean mEndReached = false;
        int nbPad = 0;

        Base64DecoderInputStream(InputStream pIn) {
            mIn = pIn;
        }

        @Override
        public int read() throws IOException {
            if (cNext == cBUF_SIZE) {
                if (mEndReached) {
                    return -1;
                }
                fillBuf();
                cNext = 0;
            }
            // Padding shortens the last group: with nbPad 2 only mBuf[0] is returned before -1,
            // and with nbPad 1 two bytes are. Input with no digits sets nbPad to 3, so -1 comes at
            // once.
            if ((cNext + nbPad) >= cBUF_SIZE) {
                return -1;
            }
            return mBuf[cNext++];
        }

        /**
         * Reads until four digit values are collected or mIn ends. A '=' stores 0 and sets
         * mEndReached, so no group is read after this one.
         */
        void fillBuf() throws IOException {
            int END = 4;
            int[] localBuf = new int[END];
            int i = 0;
            int argByte;

            while (i < END
                    && (argByte = mIn.read()) != -1) {
                if (EXerChars.isWhitespace(argByte)) {
                    continue;
                }
                if (argByte < '+' || argByte > 'z') {
                    continue;
                }
                byte val = Base64Tools.cB64CODE[argByte - '+'];
                if ((val & 0x80) != 0) {
                    throw new IOException("Invalid BASE64 digit: " + (char) argByte);
                }
                if ((val & 0x40) != 0) {
                    localBuf[i++] = 0;
                    mEndReached = true;
                    nbPad++;
                    continue;
                }
                localBuf[i++] = val;
            }
            // Input ending on a group boundary is a normal end. A partial group throws instead.
            if (i == 0) {
                nbPad = cBUF_SIZE;
                mEndReached = true;
                return;
            }

            if (i < END) {

                throw new IOException("Unexpected eof in BASE64 stream");
            }

            // The 0xFF masks keep each decoded value in 0..255, as InputStream.read requires for
            // results other than end of stream.
            mBuf[0] = ((localBuf[0] << 2) & 0xFF)
                    | ((localBuf[1] >> 4) & 0x03);
            mBuf[1] = ((localBuf[1] << 4) & 0xFF)
                    | ((localBuf[2] >> 2) & 0x0F);
            mBuf[2] = ((localBuf[2] << 6) & 0xFF)
                    | (localBuf[3] & 0x3F);
        }

        InputStream getInputStream() {
            return mIn;
        }
    }
}
