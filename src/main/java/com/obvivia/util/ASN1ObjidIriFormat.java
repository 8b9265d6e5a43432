package com.obvivia.util;

/**
 * Checks the text of OID-IRI and RELATIVE-OID-IRI values (X.680 clauses 34
 * and 35). An OID-IRI is a solidus followed by the Unicode labels of the arcs
 * from the root, each label after the first preceded by a solidus, as in
 * <code>/ISO/Registration_Authority/19785.CBEFF</code>; a RELATIVE-OID-IRI is
 * the same without the leading solidus, as in <code>Registration_Authority/1</code>.
 * <p>
 * A label (X.660) is either an integer Unicode label, digits with no leading
 * zero unless it is 0 itself, or a non-integer Unicode label made of letters,
 * digits, <code>-</code>, <code>.</code>, <code>_</code>, <code>~</code> and the
 * non-ASCII characters that an IRI allows unescaped (RFC 3987 ucschar), which
 * neither begins nor ends with <code>-</code> and has no <code>--</code> in its
 * third and fourth positions.
 */
abstract public class ASN1ObjidIriFormat
{
    /**
     * Checks the text of an OID-IRI or RELATIVE-OID-IRI value.
     *
     * @param value     the text of the value
     * @param relative  true for a RELATIVE-OID-IRI, false for an OID-IRI
     *
     * @exception BadOidIriFormatException if the text breaks the rules of the
     *            notation
     */
    public static void checkOidIri(String value, boolean relative)
        throws BadOidIriFormatException
    {
        if (value == null)
            throw new BadOidIriFormatException("no value");

        int start = 0;

        if (!relative)
        {
            if (!value.startsWith("/"))
                throw new BadOidIriFormatException("an OID-IRI begins with '/': " + value);
            start = 1;
        }
        while (true)
        {
            int end = value.indexOf('/', start);
            String label = value.substring(start, end < 0 ? value.length() : end);
            if (!isUnicodeLabel(label))
                throw new BadOidIriFormatException("bad arc label '" + label + "': " + value);
            if (end < 0)
                break;
            start = end + 1;
        }
    }

    /**
     * Tells whether <code>label</code> is an integer or a non-integer Unicode
     * label.
     */
    private static boolean isUnicodeLabel(String label)
    {
        int length = label.length();
        boolean digitsOnly = true;

        if (length == 0)
            return false;
        for (int i = 0; i < length; )
        {
            int c = label.codePointAt(i);
            if (c < '0' || c > '9')
                digitsOnly = false;
            if (!isLabelChar(c))
                return false;
            i += Character.charCount(c);
        }
        if (digitsOnly)
            return length == 1 || label.charAt(0) != '0';
        return !label.startsWith("-") && !label.endsWith("-")
               && !(length >= 4 && label.startsWith("--", 2));
    }

    /**
     * Tells whether a character may stand in a non-integer Unicode label.
     */
    private static boolean isLabelChar(int c)
    {
        if (c < 0x80)
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                   || c == '-' || c == '.' || c == '_' || c == '~';
        if (c >= 0xA0 && c <= 0xD7FF)
            return true;
        if ((c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFEF))
            return true;
        if (c >= 0xE1000 && c <= 0xEFFFD)
            return true;
        // The planes 1 to 13, without the last two code points of each.
        return c >= 0x10000 && c < 0xE0000 && (c & 0xFFFF) <= 0xFFFD;
    }
}
