package com.obvivia.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Converts OBJECT IDENTIFIER and RELATIVE-OID values between their contents
 * octets (X.690 8.19 and 8.20) and their text forms:
 * <ul>
 * <li>the XML value notation of X.680: components separated by full stops,
 *     <code>1.2.840.113549</code>;</li>
 * <li>the basic value notation of X.680: components separated by white space
 *     between braces, <code>{ 1 2 840 113549 }</code>.</li>
 * </ul>
 * Both notations are read with the NumberForm (<code>840</code>), the
 * NameAndNumberForm (<code>member-body(2)</code>) and, for the first two arcs
 * of an absolute value, the NameForm of the arcs that X.660 names
 * (<code>iso</code>, <code>member-body</code>, ...). They are written with the
 * NumberForm only.
 */
abstract public class ASN1ObjidFormat
{
    /**
     * The names of the root arcs 0, 1 and 2 (the first name of each is current,
     * the second the former one).
     */
    private static final String[][] cROOT_NAMES = {
        { "itu-t", "ccitt" },
        { "iso" },
        { "joint-iso-itu-t", "joint-iso-ccitt" }
    };

    /**
     * The names of the arcs under the root arcs 0 and 1 (joint-iso-itu-t names
     * none), indexed by the number of the arc under its root.
     */
    private static final String[][] cSECOND_NAMES = {
        { "recommendation", "question", "administration", "network-operator",
          "identified-organization" },
        { "standard", "registration-authority", "member-body",
          "identified-organization" }
    };

    private static final BigInteger cFORTY = BigInteger.valueOf(40);
    private static final BigInteger cEIGHTY = BigInteger.valueOf(80);

    /**
     * Formats the contents octets of an OBJECT IDENTIFIER or RELATIVE-OID value
     * as text.
     *
     * @param contents  the contents octets (the subidentifiers, X.690 8.19.2)
     * @param relative  true for a RELATIVE-OID, whose subidentifiers are the
     *                  components themselves; false for an OBJECT IDENTIFIER,
     *                  whose first subidentifier holds the first two components
     * @param xml       true for the XML notation (<code>1.2.3</code>), false for
     *                  the basic notation (<code>{ 1 2 3 }</code>)
     *
     * @return the text of the value
     *
     * @exception BadOidValueException if the last subidentifier is not complete
     *            (its last octet has bit 8 set)
     */
    public static String formatOID(byte[] contents, boolean relative, boolean xml)
        throws BadOidValueException
    {
        StringBuffer text = new StringBuffer();
        String separator = xml ? "." : " ";
        BigInteger subid = BigInteger.ZERO;
        boolean first = true;

        if (!xml)
            text.append('{');
        for (int i = 0; i < contents.length; i++)
        {
            subid = subid.shiftLeft(7).or(BigInteger.valueOf(contents[i] & 0x7F));
            if ((contents[i] & 0x80) != 0)
                continue;
            if (!first || !xml)
                text.append(separator);
            if (first && !relative)
            {
                // X.690 8.19.4: the first subidentifier is 40 * X + Y, where X is 0
                // or 1 with Y below 40, or X is 2 with any Y.
                if (subid.compareTo(cEIGHTY) < 0)
                {
                    BigInteger[] xy = subid.divideAndRemainder(cFORTY);
                    text.append(xy[0]).append(separator).append(xy[1]);
                }
                else
                {
                    text.append(2).append(separator).append(subid.subtract(cEIGHTY));
                }
            }
            else
            {
                text.append(subid);
            }
            first = false;
            subid = BigInteger.ZERO;
        }
        if (contents.length > 0 && (contents[contents.length - 1] & 0x80) != 0)
            throw new BadOidValueException("the last subidentifier is not complete");
        if (!xml)
            text.append(" }");
        return text.toString();
    }

    /**
     * Reads the text of an OBJECT IDENTIFIER or RELATIVE-OID value and returns
     * its contents octets.
     *
     * @param text       the text, in the XML notation (<code>1.2.3</code>) or,
     *                   unless canonical, in the basic notation
     *                   (<code>{ 1 2 3 }</code>)
     * @param relative   true for a RELATIVE-OID, false for an OBJECT IDENTIFIER
     * @param canonical  true to accept only the canonical XER form (X.693):
     *                   the NumberForm of each component, full stops between
     *                   them and no white space
     *
     * @return the contents octets (X.690 8.19 and 8.20)
     *
     * @exception BadOidFormatException if the text is not a value of the type
     *            in the notation expected
     */
    public static byte[] toByteArray(String text, boolean relative, boolean canonical)
        throws BadOidFormatException
    {
        if (text == null)
            throw new BadOidFormatException("no text");

        String[] components;
        String value = canonical ? text : text.trim();

        if (!canonical && value.startsWith("{"))
        {
            if (!value.endsWith("}"))
                throw new BadOidFormatException("no closing brace: " + text);
            components = splitBasic(value.substring(1, value.length() - 1), text);
        }
        else
        {
            components = splitXml(value, text);
        }
        if (components.length == 0)
            throw new BadOidFormatException("no component: " + text);
        if (!relative && components.length < 2)
            throw new BadOidFormatException("fewer than two components: " + text);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BigInteger root = null;

        for (int i = 0; i < components.length; i++)
        {
            BigInteger arc = componentValue(components[i], relative ? -1 : i, root,
                                            canonical, text);
            if (relative || i > 1)
            {
                writeSubidentifier(arc, out);
            }
            else if (i == 0)
            {
                if (arc.compareTo(BigInteger.valueOf(2)) > 0)
                    throw new BadOidFormatException("the first component is above 2: " + text);
                root = arc;
            }
            else
            {
                if (root.intValue() < 2 && arc.compareTo(cFORTY) >= 0)
                    throw new BadOidFormatException(
                        "the second component is above 39: " + text);
                writeSubidentifier(root.multiply(cFORTY).add(arc), out);
            }
        }
        return out.toByteArray();
    }

    /**
     * Splits the inside of the braces of the basic notation into its
     * components, each a word or a word followed by a number in parentheses.
     */
    private static String[] splitBasic(String inside, String text)
        throws BadOidFormatException
    {
        Vector parts = new Vector();
        int length = inside.length();
        int i = 0;

        while (true)
        {
            while (i < length && Character.isWhitespace(inside.charAt(i)))
                i++;
            if (i == length)
                break;
            int start = i;
            while (i < length && !Character.isWhitespace(inside.charAt(i))
                   && inside.charAt(i) != '(')
                i++;
            StringBuffer component = new StringBuffer(inside.substring(start, i));
            int next = i;
            while (next < length && Character.isWhitespace(inside.charAt(next)))
                next++;
            if (next < length && inside.charAt(next) == '(')
            {
                // NameAndNumberForm: white space may stand around the number.
                int close = inside.indexOf(')', next);
                if (close < 0)
                    throw new BadOidFormatException("no closing parenthesis: " + text);
                component.append('(')
                         .append(inside.substring(next + 1, close).trim())
                         .append(')');
                i = close + 1;
            }
            parts.addElement(component.toString());
        }

        String[] components = new String[parts.size()];
        parts.copyInto(components);
        return components;
    }

    /**
     * Splits the XML notation into its components, which full stops separate.
     */
    private static String[] splitXml(String value, String text)
        throws BadOidFormatException
    {
        Vector parts = new Vector();
        int start = 0;

        if (value.length() == 0)
            return new String[0];
        while (true)
        {
            int dot = value.indexOf('.', start);
            parts.addElement(value.substring(start, dot < 0 ? value.length() : dot));
            if (dot < 0)
                break;
            start = dot + 1;
        }

        String[] components = new String[parts.size()];
        parts.copyInto(components);
        return components;
    }

    /**
     * Returns the number of one component.
     *
     * @param component  the NumberForm, NameForm or NameAndNumberForm
     * @param position   the position of the component in an absolute value,
     *                   or -1 in a relative one (where no NameForm is known)
     * @param root       the first component, when position is 1
     */
    private static BigInteger componentValue(String component, int position,
                                             BigInteger root, boolean canonical,
                                             String text)
        throws BadOidFormatException
    {
        int open = component.indexOf('(');

        if (isNumber(component))
            return new BigInteger(component);
        if (canonical)
            throw new BadOidFormatException("not in the NumberForm: " + text);
        if (open > 0 && component.endsWith(")"))
        {
            String number = component.substring(open + 1, component.length() - 1);
            if (isIdentifier(component.substring(0, open)) && isNumber(number))
                return new BigInteger(number);
        }
        else if (isIdentifier(component) && (position == 0 || position == 1))
        {
            // NameForm (X.680 32): only for the arcs that X.660 names.
            String[][] names = (position == 0) ? cROOT_NAMES : new String[][] {
                root.intValue() < cSECOND_NAMES.length ? cSECOND_NAMES[root.intValue()]
                                                       : new String[0] };
            for (int i = 0; i < names.length; i++)
                for (int j = 0; j < names[i].length; j++)
                    if (names[i][j].equals(component))
                        return BigInteger.valueOf(position == 0 ? i : j);
            throw new BadOidFormatException("unknown arc name '" + component + "': " + text);
        }
        throw new BadOidFormatException("bad component '" + component + "': " + text);
    }

    /**
     * A number of X.680: digits, with no leading zero unless it is 0 itself.
     */
    private static boolean isNumber(String s)
    {
        int length = s.length();

        if (length == 0 || (length > 1 && s.charAt(0) == '0'))
            return false;
        for (int i = 0; i < length; i++)
        {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }
        return true;
    }

    /**
     * An identifier of X.680: a lower-case letter followed by letters, digits
     * and hyphens, with no two hyphens in a row and no hyphen at the end.
     */
    private static boolean isIdentifier(String s)
    {
        int length = s.length();

        if (length == 0 || s.charAt(0) < 'a' || s.charAt(0) > 'z' || s.endsWith("-")
            || s.indexOf("--") >= 0)
            return false;
        for (int i = 1; i < length; i++)
        {
            char c = s.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                  || (c >= '0' && c <= '9') || c == '-'))
                return false;
        }
        return true;
    }

    /**
     * Writes one subidentifier in base 128, most significant group first, with
     * bit 8 set on every octet but the last (X.690 8.19.2).
     */
    private static void writeSubidentifier(BigInteger subid, ByteArrayOutputStream out)
    {
        int groups = Math.max(1, (subid.bitLength() + 6) / 7);

        for (int i = groups - 1; i >= 0; i--)
        {
            int group = subid.shiftRight(7 * i).intValue() & 0x7F;
            out.write(i > 0 ? (group | 0x80) : group);
        }
    }
}
