package com.obvivia.coders.exer;

/**
 * The character classes of XML 1.0 that the E-XER coder needs: white space and the characters of
 * names (without the colon, which separates the prefix of a qualified name).
 */
final class EXerChars
{
    private EXerChars()
    {
    }

    /**
     * Tells whether a character is XML white space: space, tab, line feed or carriage return.
     *
     * @param c the character code
     * @return true for white space
     */
    static boolean isWhitespace(int c)
    {
        return c == 0x20 || c == 0x09 || c == 0x0A || c == 0x0D;
    }

    /**
     * Tells whether a character may start a name (the NameStartChar of XML 1.0 without the
     * colon).
     *
     * @param c the character code
     * @return true if a name may start with it
     */
    static boolean isNameStart(int c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_'
            || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6)
            || (c >= 0xF8 && c <= 0x2FF) || (c >= 0x370 && c <= 0x37D)
            || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
            || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF)
            || (c >= 0x3001 && c <= 0xD7FF) || (c >= 0xF900 && c <= 0xFDCF)
            || (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
    }

    /**
     * Tells whether a character may stand in a name after its first character (the NameChar of
     * XML 1.0 without the colon).
     *
     * @param c the character code
     * @return true if a name may hold it
     */
    static boolean isNameChar(int c)
    {
        return isNameStart(c) || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == 0xB7
            || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }
}
