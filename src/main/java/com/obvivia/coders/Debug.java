package com.obvivia.coders;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.UTF8String;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1ObjidFormat;
import com.obvivia.util.BadOidValueException;
import com.obvivia.util.BitTool;
import com.obvivia.util.HexTool;

import java.nio.charset.StandardCharsets;

/**
 * Formats the contents of values for the trace of a coder, in the ASN.1 value
 * notation: <code>"text"</code>, <code>'0101'B</code>, <code>'0A1B'H</code>,
 * <code>{ 1 2 840 }</code>. A value longer than the truncation limit (in the
 * unit the notation shows: characters, bits, octets or components) is cut
 * at the limit and followed by <code> -- truncated --</code>; a limit of 0
 * or less shows the whole value.
 */
public final class Debug
{
    /** Appended to a value cut at the truncation limit. */
    private static final String cTRUNCATED = " -- truncated --";

    private Debug()
    {
    }

    /**
     * Formats characters of a string as a quoted string.
     *
     * @param s       the string
     * @param offset  the index of the first character
     * @param count   the number of characters
     * @param limit   the truncation limit
     * @return the text
     */
    public static String debugChars(String s, int offset, int count, int limit)
    {
	int shown = shown(count, limit);
	StringBuffer text = new StringBuffer(shown + 2);

	text.append('"');
	for (int i = 0; i < shown; i++)
	    appendChar(text, s.charAt(offset + i));
	text.append('"');
	return truncated(text, shown, count);
    }

    /**
     * Formats characters of a string of 16-bit characters as a quoted string.
     *
     * @param s       the string
     * @param offset  the index of the first character
     * @param count   the number of characters
     * @param limit   the truncation limit
     * @return the text
     */
    public static String debugWideChars(String s, int offset, int count, int limit)
    {
	return debugChars(s, offset, count, limit);
    }

    /**
     * Formats characters held as code points as a quoted string.
     *
     * @param chars   the code points
     * @param offset  the index of the first character
     * @param count   the number of characters
     * @param limit   the truncation limit
     * @return the text
     */
    public static String debugWideChars(int[] chars, int offset, int count, int limit)
    {
	int shown = shown(count, limit);
	StringBuffer text = new StringBuffer(shown + 2);

	text.append('"');
	for (int i = 0; i < shown; i++)
	    appendChar(text, chars[offset + i]);
	text.append('"');
	return truncated(text, shown, count);
    }

    /**
     * Formats the characters of a string value as a quoted string. A
     * UTF8String holds the UTF-8 octets of its characters, one in each char:
     * the characters they encode are shown.
     *
     * @param value   the string value
     * @param limit   the truncation limit
     * @return the text
     */
    public static String debugString(AbstractString value, int limit)
    {
	String s = value.stringValue();
	if (!(value instanceof UTF8String))
	    return debugChars(s, 0, value.getSize(), limit);
	int[] chars = new String(s.getBytes(StandardCharsets.ISO_8859_1),
				 StandardCharsets.UTF_8).codePoints().toArray();
	return debugWideChars(chars, 0, chars.length, limit);
    }

    /**
     * Formats octets as a hexadecimal string.
     *
     * @param octets  the octets
     * @param offset  the index of the first octet
     * @param count   the number of octets
     * @param limit   the truncation limit
     * @return the text, such as <code>'0A1B'H</code>
     */
    public static String debugOctets(byte[] octets, int offset, int count, int limit)
    {
	int shown = shown(count, limit);
	StringBuffer text = new StringBuffer(2 * shown + 3);

	text.append('\'');
	for (int i = 0; i < shown; i++)
	    appendHex(text, octets[offset + i]);
	text.append("'H");
	return truncated(text, shown, count);
    }

    /**
     * Formats bits as a binary string, in groups of eight, or as the
     * hexadecimal string of the octets that hold them.
     *
     * @param bits        the octets that hold the bits, the first bit in the
     *                    high-order bit of the first octet
     * @param offset      the index of the first bit
     * @param bitCount    the number of bits
     * @param bufferBits  the number of bits the octets hold
     * @param limit       the truncation limit, in bits (in octets for the
     *                    hexadecimal string)
     * @param hex         true for the hexadecimal string
     * @return the text, such as <code>'10100000 1'B</code>
     */
    public static String debugBits(byte[] bits, int offset, int bitCount, int bufferBits,
				   int limit, boolean hex)
    {
	int count = Math.min(bitCount, bufferBits - offset);

	if (hex && offset % 8 == 0)
	    return debugOctets(bits, offset / 8, (count + 7) / 8, limit);

	int shown = shown(count, limit);
	StringBuffer text = new StringBuffer(shown + shown / 8 + 3);

	text.append('\'');
	for (int i = 0; i < shown; i++) {
	    if (i > 0 && i % 8 == 0)
		text.append(' ');
	    text.append(BitTool.getBit(offset + i, bits) ? '1' : '0');
	}
	text.append("'B");
	return truncated(text, shown, count);
    }

    /**
     * Formats the contents octets of an OBJECT IDENTIFIER or RELATIVE-OID
     * value in the basic notation; contents that end inside a subidentifier
     * are shown as a hexadecimal string.
     *
     * @param contents  the contents octets
     * @param relative  true for a RELATIVE-OID
     * @param limit     the truncation limit, in components
     * @return the text, such as <code>{ 1 2 840 }</code>
     */
    public static String debugObjid(byte[] contents, boolean relative, int limit)
    {
	String oid;

	try {
	    oid = ASN1ObjidFormat.formatOID(contents, relative, false);
	}
	catch (BadOidValueException e) {
	    return debugOctets(contents, 0, contents.length, limit);
	}
	if (limit <= 0 || oid.length() <= 3)
	    return oid;
	// "{ 1 2 840 }": the components stand between the braces.
	String[] components = oid.substring(2, oid.length() - 2).split(" ");
	int shown = shown(components.length, limit);
	if (shown == components.length)
	    return oid;

	StringBuffer text = new StringBuffer("{");
	for (int i = 0; i < shown; i++)
	    text.append(' ').append(components[i]);
	text.append(" }");
	return truncated(text, shown, components.length);
    }

    /**
     * Returns the name of a type as the trace shows it before the name of its
     * built-in type: its ASN.1 name, or null for a type of the builtin module.
     *
     * @param type  the type
     * @return the name, or null
     */
    public static String typeName(TypeInfo type)
    {
	return "builtin".equals(type.getASN1ModuleName()) ? null : type.getASN1TypeName();
    }

    /**
     * Returns the name of the built-in type of a value, such as
     * <code>SEQUENCE</code> or <code>INTEGER</code>.
     *
     * @param value  the value
     * @param type   the type of the value
     * @return the name
     */
    public static String builtinName(AbstractData value, TypeInfo type)
    {
	TypeInfo builtin = value.getBuiltinTypeInfo();

	if ("builtin".equals(type.getASN1ModuleName()) || builtin == null)
	    return type.getASN1TypeName();
	return builtin.getASN1TypeName();
    }

    /**
     * Returns how many of count units are shown under the limit.
     */
    private static int shown(int count, int limit)
    {
	return (limit > 0 && count > limit) ? limit : count;
    }

    /**
     * Returns the text, marked as truncated if fewer units were shown than
     * the value has.
     */
    private static String truncated(StringBuffer text, int shown, int count)
    {
	if (shown < count)
	    text.append(cTRUNCATED);
	return text.toString();
    }

    /**
     * Appends a character of a quoted string, doubling a quotation mark; a
     * value that is no code point is shown as a question mark.
     */
    private static void appendChar(StringBuffer text, int c)
    {
	if (c == '"')
	    text.append('"');
	if (Character.isValidCodePoint(c))
	    text.appendCodePoint(c);
	else
	    text.append('?');
    }

    /**
     * Appends the two hexadecimal digits of an octet.
     */
    private static void appendHex(StringBuffer text, byte octet)
    {
	text.append(HexTool.hexDigit((octet >> 4) & 0xF));
	text.append(HexTool.hexDigit(octet & 0xF));
    }
}
