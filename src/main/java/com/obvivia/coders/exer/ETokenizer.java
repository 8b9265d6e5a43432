package com.obvivia.coders.exer;

import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.XNamespace;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The XML tokenizer that {@link EXerCoder} reads an E-XER encoding through. Each call of
 * {@link #nextToken} reads one token from the reader it is given and answers its kind:
 * <ul>
 * <li>-1: the end of the input (or of the attribute or union value being read);</li>
 * <li>1: the XML declaration, as the first token of a document;</li>
 * <li>4: a start tag, 9: an empty-element tag, 8: an end tag ({@link #getTagToken});</li>
 * <li>6: one character of the text ({@link #getCharToken});</li>
 * <li>7: a string, the text up to the next markup ({@link #getStringToken}).</li>
 * </ul>
 * The flags of a call tell how to read the text: 0x10 as a string (otherwise character by
 * character), 0x20 with white space replaced by spaces, 0x40 with white space collapsed, 0x80 as
 * one item of a list (ended by white space, which is skipped before it), 0x100 as a string while
 * contents are skipped; 0x01 (text expected) and 0x08 (markup expected) change nothing, markup
 * being a token wherever it stands. Comments and processing instructions are skipped, character
 * and entity references resolved, and the namespace prefixes of the tags resolved, a declared URI
 * giving the namespace object of the project with that URI
 * ({@link #setKnownNamespaces}).
 * <p>
 * A token can be pushed back once ({@link #pushbackToken}): markup is served again by the next
 * call, text is put back as characters, to be read again with the flags of that call. Lookahead
 * into the reader (whether the element just started is empty) goes through its saved position,
 * so that the bytes a recording reader ({@link OpenTypeDecoderStream}) keeps are those of the
 * tokens read.
 * <p>
 * The value of an attribute ({@link #selectAttribute}) and the text of a USE-UNION value
 * ({@link #startDecodeUnionValue}) are read through the same calls while they are selected.
 */
final class ETokenizer
{
    /** The URI of the namespace of the "xml" prefix. */
    private static final XNamespace cXML_NAMESPACE =
        new XNamespace("http://www.w3.org/XML/1998/namespace", "xml");

    /** The kind of the last token. */
    int mToken = 0;

    private Tag mTag = null;
    private String mString = "";
    private int mChar = 0;
    private boolean mPushedBack = false;
    private long mTokenCount = 0;
    private int mNestingLevel = 0;
    private boolean mEmpty = false;
    private boolean mWhitespaceContent = false;
    private boolean mTerminatedByWhitespace = false;
    private StringBuffer mText = new StringBuffer();

    /**
     * Characters put back, the next one on top. A character already resolved from a reference
     * is kept as -(c + 2), so that it is not taken for markup when it is read again.
     */
    private int[] mUnget = new int[32];
    private int mUngetCount = 0;
    private boolean mLiteral = false;

    /** The namespace declarations in scope, innermost last. */
    private ArrayList<Binding> mBindings = new ArrayList<Binding>();
    private XNamespace[] mKnown = null;

    /** The attribute or union value being read, null while reading the input. */
    private String mValue = null;
    private int mValuePos = 0;
    private boolean mValueRead = false;
    private int mTokenStart = 0;
    private boolean mTokenReadBefore = false;
    private boolean mUnion = false;
    private boolean mUnionOwnsValue = false;
    private boolean mUnionInList = false;
    private int mUnionStart = 0;
    private boolean mUnionReadBefore = false;

    ETokenizer()
    {
    }

    /**
     * Forgets everything read, to start a new document.
     */
    void resetState()
    {
        mToken = 0;
        mTag = null;
        mString = "";
        mPushedBack = false;
        mTokenCount = 0;
        mNestingLevel = 0;
        mEmpty = false;
        mWhitespaceContent = false;
        mTerminatedByWhitespace = false;
        mUngetCount = 0;
        mBindings.clear();
        mValue = null;
        mUnion = false;
        mUnionOwnsValue = false;
    }

    /**
     * Sets the namespaces of the project: a namespace declared with the URI of one of them is
     * that object.
     *
     * @param namespaces the namespaces, or null
     */
    void setKnownNamespaces(XNamespace[] namespaces)
    {
        mKnown = namespaces;
    }

    /**
     * Reads the next token.
     *
     * @param src the reader
     * @param flags how to read the text (see the class description)
     * @return the kind of the token
     * @exception DecoderException if the input is not well-formed
     * @exception IOException on error
     */
    int nextToken(EXerReader src, int flags) throws DecoderException, IOException
    {
        if (mPushedBack) {
            mPushedBack = false;
            if (mToken == 4)
                mNestingLevel++;
            else if (mToken == 8)
                mNestingLevel--;
            return mToken;
        }

        mTokenCount++;
        mTerminatedByWhitespace = false;
        if (mValue != null) {
            mTokenStart = mValuePos;
            mTokenReadBefore = mValueRead;
            mToken = valueToken(flags);
        } else
            mToken = contentToken(src, flags);
        return mToken;
    }

    /**
     * Puts the last token back, to be read again by the next call.
     */
    void pushbackToken()
    {
        if (mValue != null && mToken != 4 && mToken != 8 && mToken != 9) {
            mValuePos = mTokenStart;
            mValueRead = mTokenReadBefore;
        } else if (mToken == 6) {
            ungetLiteral(mChar);
        } else if (mToken == 7) {
            for (int i = mString.length() - 1; i >= 0; i--)
                ungetLiteral(mString.charAt(i));
        } else {
            mPushedBack = true;
            if (mToken == 4)
                mNestingLevel--;
            else if (mToken == 8)
                mNestingLevel++;
        }
    }

    /**
     * Puts a character back, to be read again as text.
     *
     * @param ch the character code
     */
    void ungetChar(int ch)
    {
        ungetLiteral(ch);
    }

    int getTokenKind()
    {
        return mToken;
    }

    String getStringToken()
    {
        return mString;
    }

    int getCharToken()
    {
        return mChar;
    }

    Tag getTagToken()
    {
        return mTag;
    }

    long getTokenCount()
    {
        return mTokenCount;
    }

    /**
     * Returns the number of elements open.
     */
    int getNestingLevel()
    {
        return mNestingLevel;
    }

    /**
     * Tells whether the element last started has no content but white space (or is an
     * empty-element tag).
     */
    boolean isEmpty()
    {
        return mEmpty;
    }

    /**
     * Tells whether the element last started has white space for its only content.
     */
    boolean isWhitespaceContent()
    {
        return mWhitespaceContent;
    }

    /**
     * Tells whether the last list item read was ended by white space.
     */
    boolean isTerminatedByWhitespace()
    {
        return mTerminatedByWhitespace;
    }

    /**
     * Tells whether an attribute or union value is being read.
     */
    boolean isDecodingFromAttributeValue()
    {
        return mValue != null;
    }

    /**
     * Tells whether text may be read before the next tag, as the values of EMBED-VALUES are.
     */
    boolean tryToReadEmbedValue()
    {
        return mValue == null;
    }

    /**
     * Starts reading the value of an attribute of the last tag.
     *
     * @param i the position of the attribute
     */
    void selectAttribute(int i)
    {
        mValue = mTag.mValues[i];
        mValuePos = 0;
        mValueRead = false;
    }

    /**
     * Ends reading the value of an attribute.
     */
    void doneAttribute()
    {
        mValue = null;
    }

    /**
     * Starts reading a USE-UNION value: the rest of the attribute value being read, or else the
     * text up to the next markup (one item of it in a list), which the alternatives are then
     * tried on.
     *
     * @param src the reader
     * @param flags how to read the text
     */
    void startDecodeUnionValue(EXerReader src, int flags)
        throws DecoderException, IOException
    {
        mUnion = true;
        mUnionInList = (flags & 0x80) != 0;
        if (mValue != null) {
            mUnionOwnsValue = false;
        } else {
            String text = "";
            if (nextToken(src, flags | 0x10) == 7)
                text = mString;
            else
                pushbackToken();
            mUnionOwnsValue = true;
            mValue = text;
            mValuePos = 0;
            mValueRead = false;
        }
        mUnionStart = mValuePos;
        mUnionReadBefore = mValueRead;
    }

    /**
     * Goes back to the start of the union value, to try another alternative.
     */
    void rewindUnionValue()
    {
        mValuePos = mUnionStart;
        mValueRead = mUnionReadBefore;
    }

    /**
     * Ends reading a union value.
     */
    void endDecodeUnionValue()
    {
        mUnion = false;
        if (mUnionOwnsValue) {
            mUnionOwnsValue = false;
            mValue = null;
        }
    }

    /**
     * Tells whether the union value being read is a list item, ended by white space.
     */
    boolean isUnionValueTerminatedByWhitespace()
    {
        return mUnion && mUnionInList;
    }

    /**
     * Returns the namespace declared for a prefix in scope.
     *
     * @param prefix the prefix, or null for the default namespace
     * @return the namespace, or null if the prefix is not declared
     */
    XNamespace getNamespace(String prefix)
    {
        if ("xml".equals(prefix))
            return cXML_NAMESPACE;
        for (int i = mBindings.size() - 1; i >= 0; i--) {
            Binding b = mBindings.get(i);
            if ((prefix == null) ? b.mPrefix == null : prefix.equals(b.mPrefix))
                return b.mNamespace;
        }
        return null;
    }

    /**
     * Returns a prefix declared for a namespace in scope.
     *
     * @param ns the namespace
     * @return the prefix, or null for the default namespace or a namespace not declared
     */
    String getPrefix(XNamespace ns)
    {
        for (int i = mBindings.size() - 1; i >= 0; i--) {
            Binding b = mBindings.get(i);
            if (b.mNamespace == ns && getNamespace(b.mPrefix) == ns)
                return b.mPrefix;
        }
        return null;
    }

    /**
     * Returns the namespace declarations in scope, each as its prefix (null for the default
     * namespace) followed by its namespace.
     */
    Enumeration getNamespaces()
    {
        Vector<Object> pairs = new Vector<Object>();

        for (int i = mBindings.size() - 1; i >= 0; i--) {
            Binding b = mBindings.get(i);
            if (b.mNamespace != null && getNamespace(b.mPrefix) == b.mNamespace
                && pairs.indexOf(b.mPrefix) < 0) {
                pairs.addElement(b.mPrefix);
                pairs.addElement(b.mNamespace);
            }
        }
        return pairs.elements();
    }

    /**
     * Describes the last token, for the text of an exception.
     */
    String formatToken()
    {
        switch (mToken) {
        case -1:
            return "end of input";
        case 1:
            return "XML declaration";
        case 4:
            return "<" + mTag.getName() + ">";
        case 8:
            return "</" + mTag.getName() + ">";
        case 9:
            return "<" + mTag.getName() + "/>";
        case 6:
            return "'" + new String(Character.toChars(mChar)) + "'";
        case 7:
            return "\"" + mString + "\"";
        default:
            return "nothing";
        }
    }

    /**
     * Tells whether the flags ask for collapsed white space.
     */
    static boolean collapseWhitespace(int flags)
    {
        return (flags & 0x40) != 0;
    }

    /**
     * Returns the control character that an escape element (such as <code>&lt;nul/&gt;</code>,
     * X.693) stands for.
     *
     * @param tag the tag of the element
     * @param stripNamespace whether the element may stand in the ASN.1 namespace
     * @return the character code, or -1 if the element is no escape element
     */
    static int specialCharValue(Tag tag, boolean stripNamespace)
    {
        XNamespace ns = tag.getNamespace();

        if (ns != null && !(stripNamespace && XNamespace.cASN1.getURI().equals(ns.getURI())))
            return -1;
        for (int i = 0; i < EXerString.ctlEscapes.length; i++) {
            if (tag.getLocalName().equals(EXerString.ctlEscapes[i]))
                return i;
        }
        return -1;
    }

    /*
     * Reading the input.
     */

    private int readChar(EXerReader src) throws IOException
    {
        if (mUngetCount > 0) {
            int c = mUnget[--mUngetCount];
            mLiteral = c < -1;
            return mLiteral ? -(c + 2) : c;
        }
        mLiteral = false;
        return UTF8Reader.readChar(src);
    }

    private void unget(int c)
    {
        if (mUngetCount == mUnget.length) {
            int[] a = new int[mUngetCount * 2];
            System.arraycopy(mUnget, 0, a, 0, mUngetCount);
            mUnget = a;
        }
        mUnget[mUngetCount++] = c;
    }

    private void ungetLiteral(int c)
    {
        unget(-(c + 2));
    }

    /**
     * Puts back the last character read, as it was read.
     */
    private void ungetLast(int c)
    {
        if (mLiteral)
            ungetLiteral(c);
        else
            unget(c);
    }

    private void expect(EXerReader src, String text) throws DecoderException, IOException
    {
        for (int i = 0; i < text.length(); i++) {
            if (notEnd(readChar(src)) != text.charAt(i))
                throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null, text);
        }
    }

    private int contentToken(EXerReader src, int flags) throws DecoderException, IOException
    {
        boolean stringMode = (flags & 0x190) != 0;

        for (;;) {
            int c = readChar(src);

            if (c == -1) {
                if (mNestingLevel > 0 || mTag == null)
                    throw new DecoderException(ExceptionDescriptor._more_input, null);
                mString = "";
                return -1;
            }
            if (c == '<' && !mLiteral) {
                int c2 = readChar(src);

                if (c2 == '/')
                    return endTag(src);
                if (c2 == '?') {
                    if (mTokenCount > 1 || mNestingLevel > 0)
                        skipTo(src, "?>");
                    else if (readDeclaration(src))
                        return 1;
                    continue;
                }
                if (c2 == '!') {
                    if (stringMode) {
                        unget(c2);
                        unget(c);
                        int kind = textToken(src, flags);
                        if (kind != 0)
                            return kind;
                    } else
                        skipDeclaration(src, null);
                    continue;
                }
                unget(c2);
                return startTag(src);
            }
            if (c == 0xFEFF && mNestingLevel == 0 && !mLiteral)
                continue;
            ungetLast(c);
            if (stringMode) {
                int kind = textToken(src, flags);
                if (kind != 0)
                    return kind;
                continue;
            }
            if (EXerChars.isWhitespace(c) && skipWhitespaceBeforeMarkup(src))
                continue;
            c = readChar(src);
            mChar = (c == '&' && !mLiteral) ? reference(src) : c;
            return 6;
        }
    }

    /**
     * Skips white space followed by markup; anything else is put back.
     */
    private boolean skipWhitespaceBeforeMarkup(EXerReader src) throws IOException
    {
        int start = mText.length();
        int c;

        while ((c = readChar(src)) != -1 && !mLiteral && EXerChars.isWhitespace(c))
            mText.append((char) c);
        if (c == -1 || (c == '<' && !mLiteral)) {
            if (c != -1)
                unget(c);
            mText.setLength(start);
            return true;
        }
        if (c != -1)
            ungetLast(c);
        // the white space read was plain characters
        for (int i = mText.length() - 1; i >= start; i--)
            unget(mText.charAt(i));
        mText.setLength(start);
        return false;
    }

    /**
     * Reads text up to the next markup (one list item with 0x80). Answers 0 when there is no
     * text, or only white space that collapses to nothing, before markup.
     */
    private int textToken(EXerReader src, int flags) throws DecoderException, IOException
    {
        boolean list = (flags & 0x80) != 0;
        int c;

        mText.setLength(0);
        if (list) {
            while ((c = readChar(src)) != -1 && !mLiteral && EXerChars.isWhitespace(c))
                ;
            if (c != -1)
                ungetLast(c);
        }
        for (;;) {
            c = readChar(src);
            if (c == -1 && mNestingLevel > 0)
                throw new DecoderException(ExceptionDescriptor._more_input, null);
            if (c == -1)
                break;
            if (mLiteral) {
                mText.appendCodePoint(c);
                continue;
            }
            if (c == '<') {
                int c2 = notEnd(readChar(src));
                if (c2 == '!') {
                    skipDeclaration(src, mText);
                    continue;
                }
                if (c2 == '?') {
                    skipTo(src, "?>");
                    continue;
                }
                ungetLast(c2);
                unget(c);
                break;
            }
            if (list && EXerChars.isWhitespace(c)) {
                unget(c);
                mTerminatedByWhitespace = true;
                break;
            }
            if (c == '&')
                c = reference(src);
            mText.appendCodePoint(c);
        }

        String s = list ? mText.toString() : processWhitespace(mText.toString(), flags);
        if (s.length() == 0)
            return 0;
        mString = s;
        return 7;
    }

    private static String processWhitespace(String s, int flags)
    {
        if ((flags & 0x60) == 0)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        boolean collapse = (flags & 0x40) != 0;
        boolean space = collapse;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (EXerChars.isWhitespace(c)) {
                if (!space)
                    sb.append(' ');
                space = collapse;
            } else {
                sb.append(c);
                space = false;
            }
        }
        if (collapse && sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ')
            sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Reads the rest of the XML declaration after "&lt;?"; answers false (and skips it) for
     * another processing instruction.
     */
    private boolean readDeclaration(EXerReader src) throws DecoderException, IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;

        while ((c = readChar(src)) != -1 && !EXerChars.isWhitespace(c) && c != '?')
            sb.appendCodePoint(c);
        if (!sb.toString().equals("xml")) {
            if (c == '?')
                ungetLast(c);
            skipTo(src, "?>");
            return false;
        }
        sb.setLength(0);
        sb.appendCodePoint(notEnd(c));
        for (;;) {
            c = notEnd(readChar(src));
            if (c == '?') {
                int c2 = readChar(src);
                if (c2 == '>')
                    break;
                ungetLast(c2);
            }
            sb.appendCodePoint(c);
        }
        mString = sb.toString();
        return true;
    }

    /**
     * Skips a comment or a document type declaration after "&lt;!", or appends the text of a
     * CDATA section to text.
     */
    private void skipDeclaration(EXerReader src, StringBuffer text)
        throws DecoderException, IOException
    {
        int c = readChar(src);

        if (c == '-') {
            expect(src, "-");
            skipTo(src, "-->");
        } else if (c == '[') {
            expect(src, "CDATA[");
            StringBuffer sb = (text != null) ? text : new StringBuffer();
            int start = sb.length();
            for (;;) {
                c = readChar(src);
                if (c == -1)
                    throw new DecoderException(ExceptionDescriptor._more_input, null);
                sb.appendCodePoint(c);
                int n = sb.length();
                if (n - start >= 3 && sb.charAt(n - 1) == '>' && sb.charAt(n - 2) == ']'
                    && sb.charAt(n - 3) == ']') {
                    sb.setLength(n - 3);
                    break;
                }
            }
            if (text == null) {
                // read character by character: the section comes back as plain text
                for (int i = sb.length() - 1; i >= start; i--)
                    ungetLiteral(sb.charAt(i));
            }
        } else
            skipTo(src, ">");
    }

    private void skipTo(EXerReader src, String end) throws DecoderException, IOException
    {
        int matched = 0;

        while (matched < end.length()) {
            int c = readChar(src);
            if (c == -1)
                throw new DecoderException(ExceptionDescriptor._more_input, null);
            if (c == end.charAt(matched))
                matched++;
            else
                matched = (c == end.charAt(0)) ? 1 : 0;
        }
    }

    /**
     * Reads a character or entity reference after "&amp;".
     */
    private int reference(EXerReader src) throws DecoderException, IOException
    {
        return resolveReference(readReference(src));
    }

    /**
     * Reads the name of a reference after "&amp;", up to the semicolon.
     */
    private String readReference(EXerReader src) throws DecoderException, IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;

        while ((c = notEnd(readChar(src))) != ';') {
            if (sb.length() > 10)
                throw new DecoderException(ExceptionDescriptor._xml_inv_ch_seq, null,
                    "&" + sb);
            sb.appendCodePoint(c);
        }
        return sb.toString();
    }

    private static int resolveReference(String ref) throws DecoderException
    {
        if (ref.equals("lt"))
            return '<';
        if (ref.equals("gt"))
            return '>';
        if (ref.equals("amp"))
            return '&';
        if (ref.equals("apos"))
            return '\'';
        if (ref.equals("quot"))
            return '"';
        try {
            int v = -1;
            if (ref.startsWith("#x"))
                v = Integer.parseInt(ref.substring(2), 16);
            else if (ref.startsWith("#"))
                v = Integer.parseInt(ref.substring(1));
            if (Character.isValidCodePoint(v))
                return v;
        } catch (NumberFormatException e) {
        }
        throw new DecoderException(ExceptionDescriptor._xml_inv_ch_seq, null, "&" + ref + ";");
    }

    private String readName(EXerReader src) throws DecoderException, IOException
    {
        StringBuffer sb = new StringBuffer();
        int c = notEnd(readChar(src));

        if (!(EXerChars.isNameStart(c) || c == ':'))
            throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null,
                new String(Character.toChars(c)));
        do {
            sb.appendCodePoint(c);
            c = readChar(src);
        } while (c != -1 && (EXerChars.isNameChar(c) || c == ':'));
        if (c != -1)
            unget(c);
        return sb.toString();
    }

    private int skipWhitespace(EXerReader src) throws IOException
    {
        int c;

        while ((c = readChar(src)) != -1 && EXerChars.isWhitespace(c))
            ;
        return c;
    }

    /**
     * Answers the character read, failing with more input needed where the input ends (-1)
     * inside markup or an element.
     */
    private static int notEnd(int c) throws DecoderException
    {
        if (c == -1)
            throw new DecoderException(ExceptionDescriptor._more_input, null);
        return c;
    }

    private int startTag(EXerReader src) throws DecoderException, IOException
    {
        Tag tag = new Tag(readName(src));
        int level = mNestingLevel + 1;
        int c;

        // the declarations of the elements closed at this level go out of scope
        while (mBindings.size() > 0 && mBindings.get(mBindings.size() - 1).mLevel >= level)
            mBindings.remove(mBindings.size() - 1);

        for (;;) {
            c = skipWhitespace(src);
            if (c == '>' || c == '/' || c == -1)
                break;
            unget(c);

            String name = readName(src);
            if (notEnd(skipWhitespace(src)) != '=')
                throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null, name);
            int quote = notEnd(skipWhitespace(src));
            if (quote != '"' && quote != '\'')
                throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null, name);

            StringBuffer raw = new StringBuffer();
            StringBuffer value = new StringBuffer();
            while ((c = notEnd(readChar(src))) != quote) {
                if (c == '<')
                    throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null, name);
                if (c == '&') {
                    String ref = readReference(src);
                    value.appendCodePoint(resolveReference(ref));
                    raw.append('&').append(ref).append(';');
                } else {
                    raw.appendCodePoint(c);
                    value.appendCodePoint(EXerChars.isWhitespace(c) ? ' ' : c);
                }
            }

            if (name.equals("xmlns") || name.startsWith("xmlns:"))
                bind(name.equals("xmlns") ? null : name.substring(6), value.toString(), level);
            else
                tag.addAttribute(name, value.toString(), raw.toString(), (char) quote);
        }

        if (c == -1)
            throw new DecoderException(ExceptionDescriptor._more_input, null);
        boolean empty = (c == '/');
        if (empty && notEnd(readChar(src)) != '>')
            throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null, tag.getName());

        tag.resolve(this);
        mTag = tag;
        if (empty) {
            mEmpty = true;
            mWhitespaceContent = false;
            return 9;
        }
        mNestingLevel = level;
        checkContent(src);
        return 4;
    }

    private int endTag(EXerReader src) throws DecoderException, IOException
    {
        Tag tag = new Tag(readName(src));

        if (notEnd(skipWhitespace(src)) != '>')
            throw new DecoderException(ExceptionDescriptor._xml_bad_tag, null, tag.getName());
        // the declarations of the elements closed inside this one go out of scope
        while (mBindings.size() > 0 && mBindings.get(mBindings.size() - 1).mLevel > mNestingLevel)
            mBindings.remove(mBindings.size() - 1);
        tag.resolve(this);
        mTag = tag;
        mNestingLevel--;
        return 8;
    }

    private void bind(String prefix, String uri, int level)
    {
        XNamespace ns = null;

        if (uri.length() > 0) {
            for (int i = 0; mKnown != null && i < mKnown.length && ns == null; i++) {
                if (mKnown[i] != null && uri.equals(mKnown[i].getURI()))
                    ns = mKnown[i];
            }
            if (ns == null)
                ns = new XNamespace(uri, prefix);
        }
        mBindings.add(new Binding(prefix, ns, level));
    }

    /**
     * A namespace declaration: its prefix (null for the default namespace), its namespace (null
     * where the default namespace is undeclared) and the level of its element.
     */
    private static final class Binding
    {
        final String mPrefix;
        final XNamespace mNamespace;
        final int mLevel;

        Binding(String prefix, XNamespace namespace, int level)
        {
            mPrefix = prefix;
            mNamespace = namespace;
            mLevel = level;
        }
    }

    /**
     * Looks past the start tag just read, through the saved position of the reader, to tell
     * whether the element has no content but white space.
     */
    private void checkContent(EXerReader src) throws IOException
    {
        boolean ws = false;
        int c;
        int i = mUngetCount - 1;

        mEmpty = false;
        mWhitespaceContent = false;
        if (i >= 0) {
            // characters put back come first; this is seldom the case after a tag
            while (i >= 0 && mUnget[i] >= 0 && EXerChars.isWhitespace(mUnget[i])) {
                ws = true;
                i--;
            }
            if (i >= 1 && mUnget[i] == '<' && mUnget[i - 1] == '/') {
                mEmpty = true;
                mWhitespaceContent = ws;
            }
            return;
        }
        src.savePos();
        try {
            while ((c = UTF8Reader.readChar(src)) != -1 && EXerChars.isWhitespace(c))
                ws = true;
            if (c == '<' && UTF8Reader.readChar(src) == '/') {
                mEmpty = true;
                mWhitespaceContent = ws;
            }
        } finally {
            src.restorePos();
        }
    }

    private int valueToken(int flags)
    {
        int len = mValue.length();

        if ((flags & 0x80) != 0) {
            while (mValuePos < len && EXerChars.isWhitespace(mValue.charAt(mValuePos)))
                mValuePos++;
            if (mValuePos == len) {
                mString = "";
                return -1;
            }
            int start = mValuePos;
            while (mValuePos < len && !EXerChars.isWhitespace(mValue.charAt(mValuePos)))
                mValuePos++;
            mTerminatedByWhitespace = mValuePos < len;
            mValueRead = true;
            mString = mValue.substring(start, mValuePos);
            return 7;
        }
        if ((flags & 0x110) != 0) {
            if (mValueRead && mValuePos == len) {
                mString = "";
                return -1;
            }
            mString = processWhitespace(mValue.substring(mValuePos), flags);
            mValuePos = len;
            mValueRead = true;
            return 7;
        }
        if (mValuePos == len)
            return -1;
        mChar = mValue.codePointAt(mValuePos);
        mValuePos += Character.charCount(mChar);
        mValueRead = true;
        return 6;
    }

    /**
     * A start tag, empty-element tag or end tag: its name, its namespace and its attributes
     * (without the namespace declarations).
     */
    static final class Tag
    {
        private String mName;
        private String mLocalName;
        private XNamespace mNamespace = null;
        private int mCount = 0;
        private String[] mNames = new String[4];
        private XNamespace[] mNamespaces = new XNamespace[4];
        String[] mValues = new String[4];
        private String[] mRawValues = new String[4];
        private char[] mQuotes = new char[4];

        Tag(String name)
        {
            mName = name;
            mLocalName = name;
        }

        void addAttribute(String name, String value, String raw, char quote)
        {
            if (mCount == mNames.length) {
                int n = mCount * 2;
                String[] names = new String[n];
                String[] values = new String[n];
                String[] raws = new String[n];
                char[] quotes = new char[n];
                System.arraycopy(mNames, 0, names, 0, mCount);
                System.arraycopy(mValues, 0, values, 0, mCount);
                System.arraycopy(mRawValues, 0, raws, 0, mCount);
                System.arraycopy(mQuotes, 0, quotes, 0, mCount);
                mNames = names;
                mValues = values;
                mRawValues = raws;
                mQuotes = quotes;
                mNamespaces = new XNamespace[n];
            }
            mNames[mCount] = name;
            mValues[mCount] = value;
            mRawValues[mCount] = raw;
            mQuotes[mCount++] = quote;
        }

        /**
         * Resolves the prefixes of the name and of the attributes against the declarations in
         * scope; an attribute without a prefix has no namespace.
         */
        void resolve(ETokenizer tokenizer) throws DecoderException
        {
            int colon = mName.indexOf(':');

            if (colon < 0) {
                mNamespace = tokenizer.getNamespace(null);
            } else {
                mLocalName = mName.substring(colon + 1);
                mNamespace = tokenizer.getNamespace(mName.substring(0, colon));
                if (mNamespace == null)
                    throw new DecoderException(ExceptionDescriptor._xml_undef_prefix, null, mName);
            }
            for (int i = 0; i < mCount; i++) {
                colon = mNames[i].indexOf(':');
                if (colon >= 0) {
                    mNamespaces[i] = tokenizer.getNamespace(mNames[i].substring(0, colon));
                    if (mNamespaces[i] == null)
                        throw new DecoderException(ExceptionDescriptor._xml_undef_prefix, null,
                            mNames[i]);
                    mNames[i] = mNames[i].substring(colon + 1);
                }
            }
        }

        /**
         * Returns the name as written, with its prefix.
         */
        String getName()
        {
            return mName;
        }

        String getLocalName()
        {
            return mLocalName;
        }

        XNamespace getNamespace()
        {
            return mNamespace;
        }

        int numberOfAttributes()
        {
            return mCount;
        }

        /**
         * Returns the local name of an attribute.
         */
        String getAttributeName(int i)
        {
            return mNames[i];
        }

        XNamespace getAttributeNamespace(int i)
        {
            return mNamespaces[i];
        }

        /**
         * Returns the value of an attribute as written, references unresolved.
         */
        String getAttributeValue(int i)
        {
            return mRawValues[i];
        }

        char getAttributeQuote(int i)
        {
            return mQuotes[i];
        }
    }
}
