/*
 * Splits XER text read from an XerReader into tag and character tokens for the decoder. nextToken
 * runs a four-state machine: the first call reads the opening tag, after an optional XML
 * declaration, and later calls return tags, one CHAR token per character of data, and a DATA_END
 * marker that ends a run of data. Each token's ID, character and tag name are kept in fields that
 * getTokenID, getCharValue and getName read, so they must be queried before the next call.
 * pushBack makes the next call return the last token again. With escapes enabled, entity
 * references and empty elements such as <bel/> become CHAR tokens.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.DecoderException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Performs tokenization of the input stream for the XER encoding rules.
 * A tokenizer <i>token</i> is the smallest unit of data that can be read for
 * the XER encoding rules.  Tokenization is the process of recognizing
 * tokens in the input stream and processing them.  Tokens can be one of
 * - start-tag, end-tag, empty-element-tag, character data, end-of-character-data.
 *
 * @see XerCoder
 */

public class Tokenizer
{
    //
    // Token constants
    //

    public static final int START_TAG = 0x0001;
    public static final int END_TAG = 0x0002;
    public static final int EMPTY_ELEMENT_TAG = 0x0004;
    public static final int CHAR = 0x0008;
    /**
     * DATA_END is only returned, never stored in mTokenID; after it, mTokenID still holds the tag
     * that ended the data.
     */
    public static final int DATA_END = 0x0010;

    //
    // Private member initialization
    //

    protected boolean mIgnoreWhiteSpace = true;
    protected boolean mEscapesEnabled = false;
    protected int mState = INITIAL_STATE;
    protected static final int INITIAL_STATE         = 0;
    protected static final int TAG_WAS_READ          = 1;
    protected static final int CHAR_DATA             = 2;
    protected static final int CHAR_DATA_END         = 3;
    /**
     * Stays -1 until the first token is read, and formatToken yields null for it.
     */
    protected int mTokenID = -1;
    protected int mCharValue = -1;
    protected String mName = null;
    /**
     * Set by parseTag when white space follows the tag name; such empty elements are never read as
     * control-character names.
     */
    protected boolean mWhiteSpaceInTag = false;
    /**
     * Reused by every parseTag call and cleared at its start.
     */
    protected StringBuffer mAccumulator = new StringBuffer();
    protected boolean mUngetToken = false;

    /**
     * Tokenizer constructor.
     */

    Tokenizer()
    {
    }

    /**
     * @return true if white space is ignored in tokenizing the input
     * @see #setWhiteSpaceIgnored
     */

    boolean isWhiteSpaceIgnored()
    {
        return mIgnoreWhiteSpace;
    }

    /**
     * Sets the flag in the tokenizer which indicates whether white space
     * is ignored in tokenizing the input stream.
     *
     * @param enable the new value of the flag
     * @see #isWhiteSpaceIgnored
     */

    void setWhiteSpaceIgnored(boolean enable)
    {
        mIgnoreWhiteSpace = enable;
    }

    boolean isEscapeEnabled()
    {
        return mEscapesEnabled;
    }

    void setEscapeEnabled(boolean enable)
    {
        mEscapesEnabled = enable;
    }

    public void pushBack()
    {
        // Only one level: calling it twice before nextToken replays the same single token.
        mUngetToken = true;
    }

    boolean isSpace(int c)
    {
        // Only these four characters count as white space, both between tokens and inside tags.
        return (c == ' ') || (c == '\n') || (c == '\r') || (c == '\t');
    }

    int nextToken(XerReader istr)
        throws DecoderException, IOException
    {
        if (mUngetToken) {
            mUngetToken = false;
            // In CHAR_DATA_END the stored ID is the closing tag, so DATA_END must be reported
            // explicitly to replay it.
            return (mState == CHAR_DATA_END) ? DATA_END : mTokenID;
        }

        int c;

        switch (mState) {

        //
        // No tags read so far
        //

        case INITIAL_STATE:
            c = istr.getChar();
            boolean ignore = isWhiteSpaceIgnored();

            if (ignore) {
                while (isSpace(c)) {
                    c = istr.getChar();
                }
            }
            if (c != '<') {
                throw new DecoderException(ExceptionDescriptor._xml_start_tag_expected, null);
            }
            c = istr.getChar();
            // "<?" starts a declaration; skipProlog checks the rest of it, and another '<' must
            // then follow.
            if (c == '?') {
                skipProlog(istr);
                c = istr.getChar();

                if (ignore) {
                    while (isSpace(c)) {
                        c = istr.getChar();
                    }
                }
                if (c != '<') {
                    throw new DecoderException(ExceptionDescriptor._xml_start_tag_expected, null);
                }
                c = istr.getChar();
            }
            parseTag(istr, c);

            // The first tag must open an element, so "</a>" here is refused.
            if (mTokenID == END_TAG) {
                throw new DecoderException(ExceptionDescriptor._xml_start_tag_or_empty_tag_expected,
                    null, "got " + formatToken());
            }
            mState = TAG_WAS_READ;
            return mTokenID;

        //
        // Previous tag was read.  Expecting data or a new tag
        //

        case TAG_WAS_READ:
            c = istr.getChar();
            boolean ignore_1 = isWhiteSpaceIgnored();
            boolean escapes = isEscapeEnabled();

            // While white space is ignored, it is dropped inside data too: "<a> x y</a>" yields
            // CHAR 'x', CHAR 'y', then DATA_END.
            if (ignore_1) {
                while (isSpace(c)) {
                    c = istr.getChar();
                }
            }
            if (c != '<') {
                mState = CHAR_DATA;
                if (escapes && c == '&') {
                    return token(CHAR, parseEscapedChar(istr));
                }
                return token(CHAR, c);
            } else {
                parseTag(istr);
                // With escapes, a tag right after a tag ends an empty run of data: "<a><b>" gives
                // DATA_END, and the next call returns the start tag for b.
                if (escapes) {
                    if (mTokenID == EMPTY_ELEMENT_TAG && !mWhiteSpaceInTag) {
                        int v = specialCharValue(mName);

                        if (v != -1) {
                            mState = CHAR_DATA;
                            return token(CHAR, v);
                        }
                    }
                    mState = CHAR_DATA_END;
                    return DATA_END;
                }
                // Without escapes the tag is returned directly and the state stays TAG_WAS_READ,
                // so no DATA_END appears between two tags.
                return mTokenID;
            }

        //
        // Data has been read.  Get more data or find tag terminator
        //

        case CHAR_DATA:
            c = istr.getChar();
            boolean ignore_2 = isWhiteSpaceIgnored();
            boolean escapes_1 = isEscapeEnabled();

            if (ignore_2) {
                while (isSpace(c)) {
                    c = istr.getChar();
                }
            }

            if(escapes_1) {
                if (c == '&') {
                   return token(CHAR, parseEscapedChar(istr));
                }
                else if (c != '<') {
                    return token(CHAR, c);
                }
                else {
                    parseTag(istr);
                    if (mTokenID == EMPTY_ELEMENT_TAG && !mWhiteSpaceInTag) {
                        int v = specialCharValue(mName);

                        if (v != -1) {
                            // For example "x<bel/>" yields CHAR 'x' then CHAR 7.
                            return token(CHAR, v);
                        }
                    }
                }
            }
            else {
                if (c != '<') {
                    return token(CHAR, c);
                }
                parseTag(istr);
            }
            // Only an end tag may close character data; a start or empty tag there is an error.
            if (mTokenID != END_TAG) {
                throw new DecoderException(ExceptionDescriptor._xml_end_tag_expected,
                    null, "got " + formatToken());
            }
            mState = CHAR_DATA_END;
            return DATA_END;

        //
        // Previous character data terminated.  Will be beginning of new tag.
        //

        case CHAR_DATA_END:
            // Returns the tag that was read when DATA_END was produced, without reading more
            // input.
            mState = TAG_WAS_READ;
            return mTokenID;

        default:
            return 0;
        }
    }

    //
    // This method parses tags other than the first encountered tag
    //

    void parseTag(XerReader istr)
        throws DecoderException, IOException
    {
        // Reads the character after the '<' the caller has already consumed.
        parseTag(istr, istr.getChar());
    }

    //
    // This method parses a tag whose first character (after '<') has
    // already been read
    //

    void parseTag(XerReader istr, int c)
        throws DecoderException, IOException
    {
        int tokenID;

        mAccumulator.setLength(0);

        // For an end tag the '/' is not part of the name: "</foo>" gives END_TAG with name "foo".
        if (c == '/') {
            tokenID = END_TAG;
        }
        else if (c == '>') {
            throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null);
        }
        else {
            tokenID = START_TAG;
            mAccumulator.append((char) c);
        }
        //
        // Collect name in the tag
        //

        for (c = istr.getChar(); c != '/' && c != '>' && !isSpace(c); c = istr.getChar()) {
            mAccumulator.append((char) c);
        }
        mName = mAccumulator.toString();

        //
        // Check for white space
        //

        if (isSpace(c)) {
            mWhiteSpaceInTag = true;
            while (isSpace(c)) {
                c = istr.getChar();
            }
        }
        else {
            mWhiteSpaceInTag = false;
        }

        //
        // Check for empty element
        //

        if (c == '/') {
            if (tokenID == START_TAG) {
                tokenID = EMPTY_ELEMENT_TAG;
                c = istr.getChar();
            }
            else {
                // A '/' after an end tag name, as in "</a/>", is a malformed tag.
                throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null);
            }
        }

        //
        // Verify that the tag has been terminated (no attributes)
        //
        if (c != '>') {
            throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null);
        }
        // mTokenID is set only after the tag is fully checked, so a failed parse leaves the
        // previous ID.
        mTokenID = tokenID;
    }

    /**
     * The declaration must match this text exactly, including quotes and single spaces.
     */
    static final String cXML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    void skipProlog(XerReader istr)
        throws DecoderException, IOException
    {
        int limit = cXML_DECLARATION.length();
        int value;

        // Starts at index 2 because "<?" was consumed by nextToken.
        for (int n = 2; n < limit; n++) {
            value = istr.getChar();
            if (value != cXML_DECLARATION.charAt(n)) {
                throw new DecoderException(ExceptionDescriptor._xml_start_tag_expected, null,
                    "got invalid XER preamble");
            }
        }
    }

    protected int token(int tokenID, int charValue)
    {
        mTokenID = tokenID;
        mCharValue = charValue;
        // Clearing the name lets getName fall back to the character value.
        mName = null;
        return mTokenID;
    }

    protected int token(int tokenID, String s)
    {
        mTokenID = tokenID;
        mCharValue = -1;
        mName = s;
        return mTokenID;
    }

    public int getTokenID()
    {
        return mTokenID;
    }

    public int getCharValue()
    {
        return mCharValue;
    }

    public String getName()
    {
        // For CHAR tokens the name is the character as a one-character string, e.g. 'A' gives "A".
        if (mName == null) {
            if (mCharValue != -1) {
                return String.valueOf((char) mCharValue);
            }
            return null;
        }
        return mName;
    }

    /**
     * Each name's index is the code that specialCharValue returns for it; the three null slots,
     * 0x09, 0x0A and 0x0D, have no name.
     */
    static final String[] ctlEscapes = {
        "nul", "soh", "stx", "etx", "eot", "enq", "ack", "bel", // 0x00
        "bs",  null,  null,  "vt",  "ff",  null,  "so",  "si",  // 0x08
        "dle", "dc1", "dc2", "dc3", "dc4", "nak", "syn", "etb", // 0x10
        "can", "em",  "sub", "esc", "is4", "is3", "is2", "is1"  // 0x18
    };

    int specialCharValue(String name)
    {
        // A linear search; name comes from parseTag and is non-null there.
        for (int i = 0; i < ctlEscapes.length; i++) {
            if (ctlEscapes[i] != null) {
                if (name.equals(ctlEscapes[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    int parseEscapedChar(XerReader istr)
        throws DecoderException, IOException
    {
        // Called after '&' was read; recognizes &#x hex;, &# decimal;, &amp;, &gt; and &lt;, and
        // anything else ends with m at -1 and an error.
        int c = istr.getChar();
        int n = 0, m = -1;

        switch(c) {

        case '#':
            c = istr.getChar();
            // Hex digits accumulate 4 bits each, so "&#x41;" yields 0x41 = 65. A result that turns
            // negative is reported as overflow.
            if (c == 'x') {
                for (;;) {
                    c = istr.getChar();
                    // Any n above 0x7ffffff would reach 0x80000000 or more after a four-bit shift,
                    // so a further hex digit is refused before the shift.
                    if (n > 0x7ffffff && Character.digit(c, 16) >= 0) {
                        throw new DecoderException(ExceptionDescriptor._xml_inv_ch_seq, null, "numeric overflow");
                    }
                    if (c >= '0' && c <= '9') {
                        n = ((n << 4) + c - '0');
                    }
                    else if (c >= 'A' && c <= 'F') {
                        n = ((n << 4) + c + 10 - 'A');
                    }
                    else if (c >= 'a' && c <= 'f') {
                        n = ((n << 4) + c + 10 - 'a');
                    }
                    else {
                        // The first non-hex character ends the number and is then checked for ';',
                        // so "&#x;" yields 0.
                        m = n;
                        break;
                    }
                    if (n < 0) {
                        throw new DecoderException(ExceptionDescriptor._xml_inv_ch_seq, null, "numeric overflow");
                    }
                }
            }
            else if (c >= '0' && c <= '9') {
                n = n * 10 + c - '0';
                for (;;) {
                    c = istr.getChar();
                    if (c < '0' || c > '9') break;
                    // Refuses a digit when n * 10 + digit would exceed Integer.MAX_VALUE; "&#65;"
                    // yields 65.
                    if (n > (Integer.MAX_VALUE - (c - '0')) / 10) {
                        throw new DecoderException(ExceptionDescriptor._xml_inv_ch_seq, null, "numeric overflow");
                    }
                    n = n * 10 + c - '0';
                    if (n < 0) {
                        throw new DecoderException(ExceptionDescriptor._xml_inv_ch_seq, null, "numeric overflow");
                    }
                }
                m = n;
            }
            // '#' followed by neither 'x' nor a digit leaves m at -1 and fails below.
            break;

        case 'a':
            c = istr.getChar();
            if (c == 'm') {
                c = istr.getChar();
                if (c == 'p') {
                    c = istr.getChar();
                    // The character after "amp" is read so the final check can require ';'.
                    m = (int) '&';
                }
            }
            break;

        case 'g':
            c = istr.getChar();
            if (c == 't') {
                c = istr.getChar();
                m = (int) '>';
            }
            break;

        case 'l':
            c = istr.getChar();
            if (c == 't') {
                c = istr.getChar();
                m = (int) '<';
            }
            break;
        }

        // Both a recognized form and a closing ';' are required: "&lt" followed by anything but
        // ';' fails.
        if (m == -1 || c != ';') {
            throw new DecoderException(ExceptionDescriptor._xml_inv_ch_seq, null);
        }

        return m;
    }

    String formatToken()
    {
        // Stays null for an ID that matches none of the cases, such as the initial -1.
        String s = null;

        switch (mTokenID) {

        case START_TAG:
            s = "start-tag <" + mName + ">";
            break;

        case END_TAG:
            s = "end-tag </" + mName + ">";
            break;

        case EMPTY_ELEMENT_TAG:
            s = "empty-element-tag <" + mName + "/>";
            break;

        case CHAR:
            s = "character-data '" + String.valueOf((char) mCharValue) + "'";
            break;

        case DATA_END:
            s = "character-data-end";
            break;
        }
        return s;
    }
}
