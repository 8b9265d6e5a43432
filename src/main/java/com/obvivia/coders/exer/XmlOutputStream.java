package com.obvivia.coders.exer;

import com.obvivia.asn1.XERWriter;
import com.obvivia.util.HexTool;
import com.obvivia.util.UTF8Writer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The byte level of the E-XER writer: a buffered stream into the sink that writes markup as it
 * stands and passes text through three translations.
 * <ul>
 * <li>The replacement filter escapes the characters that may not stand as they are where the text
 * goes. Its bits: 0x01 '&amp;' and '&lt;', 0x02 '&gt;', 0x04 carriage return, 0x08 the apostrophe,
 * 0x10 the quotation mark, 0x40 tab, line feed and carriage return (attribute values); 0x20 marks a
 * list item. {@link EXerWriter} sets 7 for element content, 87 and 79 for attribute values in
 * quotation marks and apostrophes, and 0 for markup.</li>
 * <li>The UTF-8 conversion, on by default, writes each character as its UTF-8 form; when it is
 * off, each character stands for one octet (a value already in UTF-8, one octet per char).</li>
 * <li>The base64 translation, while it is added, writes the octets of the text as base64 digits.
 * </li>
 * </ul>
 * {@link #write(int)} and {@link #writeChar(byte)} write an octet without the filter.
 */
public class XmlOutputStream extends OutputStream implements XERWriter {

    /**
     * The sink that receives the bytes.
     */
    protected OutputStream mSink;

    /**
     * When set, a line break and the indentation of the current level go out before the next
     * markup that the subclass writes.
     */
    protected boolean mAddNewline = false;

    /**
     * The number of elements open.
     */
    protected int mNestingLevel = 0;

    /**
     * The number of spaces each nesting level indents a line.
     */
    protected int mIndentWidth = 2;

    private byte[] mBuffer;
    private int mBufPos = 0;
    private long mFlushed = 0;
    private int mFilter = 0;
    private boolean mUTF8Conversion = true;
    private byte[] mCharBytes = new byte[6];

    /**
     * The base64 translation while it is added, writing its digits through mRaw.
     */
    private Base64Tools.Base64EncoderOutputStream mBase64 = null;

    /**
     * Writes octets into the buffer unchanged; the base64 translation writes through it.
     */
    private final OutputStream mRaw = new OutputStream() {
        public void write(int b) throws IOException {
            putRaw(b);
        }
    };

    /**
     * Creates a stream into a sink.
     *
     * @param out     the sink.
     * @param bufSize the size of the buffer.
     */
    public XmlOutputStream(OutputStream out, int bufSize) {
        mSink = out;
        mBuffer = new byte[bufSize];
    }

    /**
     * Sets the number of spaces each nesting level indents a line.
     *
     * @param width the number of spaces.
     */
    void setIndentWidth(int width) {
        mIndentWidth = width;
    }

    /**
     * Writes the buffered bytes to the sink.
     *
     * @exception IOException on error.
     */
    protected void flushBuffer() throws IOException {
        if (mBufPos > 0) {
            if (mSink != null) {
                mSink.write(mBuffer, 0, mBufPos);
            }
            mFlushed += mBufPos;
            mBufPos = 0;
        }
    }

    /**
     * Writes the buffered bytes and flushes the sink.
     *
     * @exception IOException on error.
     */
    public void flush() throws IOException {
        flushBuffer();
        if (mSink != null) {
            mSink.flush();
        }
    }

    /**
     * Returns the number of bytes written so far, the buffered ones included.
     *
     * @return the number of bytes.
     */
    public long getBytesWritten() {
        return mFlushed + mBufPos;
    }

    private void putRaw(int b) throws IOException {
        if (mBufPos == mBuffer.length) {
            flushBuffer();
        }
        mBuffer[mBufPos++] = (byte) b;
    }

    /**
     * An octet of the text: into the base64 translation while it is added.
     */
    private void putByte(int b) throws IOException {
        if (mBase64 != null) {
            mBase64.write(b);
        } else {
            putRaw(b);
        }
    }

    /**
     * Writes an octet as it stands, without the replacement filter.
     *
     * @param b the octet.
     * @exception IOException on error.
     */
    public void write(int b) throws IOException {
        putByte(b);
    }

    /**
     * Writes an octet as it stands, without the replacement filter.
     *
     * @param b the octet.
     * @exception IOException on error.
     */
    public void writeChar(byte b) throws IOException {
        putByte(b & 0xFF);
    }

    /**
     * Writes a string through the replacement filter and the UTF-8 conversion. A surrogate pair
     * is written as the character it stands for.
     *
     * @param str the string.
     * @exception IOException on error.
     */
    public void write(String str) throws IOException {
        int len = str.length();

        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < len
                    && Character.isLowSurrogate(str.charAt(i + 1))) {
                writeChar(Character.toCodePoint(c, str.charAt(++i)));
            } else {
                writeChar(c);
            }
        }
    }

    /**
     * Writes a character through the replacement filter and the UTF-8 conversion.
     *
     * @param ch the character code.
     * @exception IOException on error.
     */
    public void writeChar(int ch) throws IOException {
        String escape = (mBase64 == null) ? escapeFor(ch) : null;

        if (escape != null) {
            for (int i = 0; i < escape.length(); i++) {
                putByte(escape.charAt(i));
            }
        } else if (!mUTF8Conversion) {
            putByte(ch & 0xFF);
        } else {
            int n = UTF8Writer.writeChar(ch, 0, mCharBytes);
            for (int i = 0; i < n; i++) {
                putByte(mCharBytes[i] & 0xFF);
            }
        }
    }

    /**
     * Returns the text the replacement filter puts in place of a character.
     */
    private String escapeFor(int ch) {
        switch (ch) {
        case '&':
            return ((mFilter & 0x01) != 0) ? "&amp;" : null;
        case '<':
            return ((mFilter & 0x01) != 0) ? "&lt;" : null;
        case '>':
            return ((mFilter & 0x02) != 0) ? "&gt;" : null;
        case '\'':
            return ((mFilter & 0x08) != 0) ? "&apos;" : null;
        case '"':
            return ((mFilter & 0x10) != 0) ? "&quot;" : null;
        case '\r':
            return ((mFilter & 0x44) != 0) ? "&#xD;" : null;
        case '\n':
            return ((mFilter & 0x40) != 0) ? "&#xA;" : null;
        case '\t':
            return ((mFilter & 0x40) != 0) ? "&#x9;" : null;
        default:
            return null;
        }
    }

    /**
     * Returns the replacement filter.
     *
     * @return the bits of the filter.
     */
    public int getReplacementFilter() {
        return mFilter;
    }

    /**
     * Sets the replacement filter.
     *
     * @param filter the bits of the filter.
     */
    public void setReplacementFilter(int filter) {
        mFilter = filter;
    }

    /**
     * Switches the UTF-8 conversion on or off.
     *
     * @param on <code>true</code> to write each character as its UTF-8 form.
     * @return the previous setting.
     */
    public boolean setUTF8Conversion(boolean on) {
        boolean previous = mUTF8Conversion;
        mUTF8Conversion = on;
        return previous;
    }

    /**
     * Writes octets as hexadecimal digits, two per octet.
     *
     * @param value  the octets.
     * @param offset the position of the first.
     * @param length the number of octets.
     * @exception IOException on error.
     */
    protected void writeHstring(byte[] value, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            putByte(HexTool.hexDigit((value[i] >> 4) & 0x0F));
            putByte(HexTool.hexDigit(value[i] & 0x0F));
        }
    }

    /**
     * Starts writing the octets of the text as base64 digits, in lines of 76 digits indented to
     * the current level.
     */
    protected void addBase64Translation() {
        mBase64 = new Base64Tools.Base64EncoderOutputStream(mRaw, mNestingLevel * mIndentWidth);
    }

    /**
     * Writes the last group of base64 digits, padded, and stops the translation.
     *
     * @exception IOException on error.
     */
    protected void removeBase64Translation() throws IOException {
        if (mBase64 != null) {
            Base64Tools.Base64EncoderOutputStream b64 = mBase64;
            mBase64 = null;
            b64.close();
        }
    }

    /**
     * Asks for a line break before the next markup.
     */
    public void addNewline() {
        mAddNewline = true;
    }

    /**
     * Writes a line break and the indentation of the current level.
     *
     * @exception IOException on error.
     */
    protected void newLineIndent() throws IOException {
        putRaw('\n');
        for (int i = mNestingLevel * mIndentWidth; i > 0; i--) {
            putRaw(' ');
        }
    }

    /**
     * Writes octets that are already an encoding, as they stand.
     *
     * @param value  the octets.
     * @param offset the position of the first.
     * @param length the number of octets.
     * @param direct <code>true</code> to flush the buffer and hand the octets to the sink at once.
     * @exception IOException on error.
     */
    public void writeEncoding(byte[] value, int offset, int length, boolean direct)
            throws IOException {
        if (direct) {
            flushBuffer();
            if (mSink != null) {
                mSink.write(value, offset, length);
            }
            mFlushed += length;
        } else {
            for (int i = offset; i < offset + length; i++) {
                putRaw(value[i]);
            }
        }
    }
}
