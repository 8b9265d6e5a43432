package com.obvivia.util;

/**
 * The form of alternate hexadecimal value notation defined in ASN.1:
 * <p>'[hexdigits]'H
 */
abstract public class HexTool
{
    private static String cSymbolString = "0123456789ABCDEF";
    /**
     * Indexed by nibble value, 0 to 15.
     */
    private static char[] cSymbols = cSymbolString.toCharArray();

    private static final int cDefaultBytesPerLine = 32;

    /** Print an array of bytes as a sequence of hex digits with 32 bytes per
     * line, adding spaces to separate groups of bytes. */
    public static void printHex(byte[] buf)
    {
        printHex(buf, cDefaultBytesPerLine);
    }

    /**
     * Prints an array of bytes as a sequence of hex digits with spaces
     * separating groups of bytes and the specified number of
     * bytes placed on each line.
     *
     * @param buf  the array
     *
     * @param bytesPerLine number of bytes before a newline character is
     *                     inserted
     */
    public static void printHex(byte[] buf, int bytesPerLine)
    {
	System.out.println(getHex(buf, bytesPerLine));
    }

    /**
     * Returns a string of hex digits with groups of bytes separated by a
     * space and a newline after every 32 bytes.
     *
     * @param buf  the byte array
     *
     * @return string representation of the bytestring
     */
    public static String getHex(byte[] buf)
    {
	return getHex(buf, cDefaultBytesPerLine);
    }
    
    /**
     * Returns a string of hex digits with groups of bytes separated by a
     * space and with a specified number of bytes per line.
     *
     * @param buf          the byte array
     *
     * @param bytesPerLine number of bytes per line
     *
     * @return  string representation of the byte string
     */
    public static String getHex( byte[] buf, int bytesPerLine)
    {	
	// Null gives a marker text instead of an exception.
	if (buf == null)
	    return "{null}";
	
	// The capacity covers the digits only; spaces and newlines make the buffer grow.
	StringBuffer sb = new StringBuffer(buf.length*2);
	int linecount = bytesPerLine;
	for (int i = 0; i<buf.length; ++i) {
	    // The shift sign-extends negative bytes, so the mask is needed: (byte)0xAF >> 4 & 0x0F is
	    // 0xA.
	    sb.append(cSymbols[buf[i] >> 4 & 0x0F]);
	    sb.append(cSymbols[buf[i] & 0x0F]);
	    // linecount counts down from bytesPerLine. A newline follows each full line, and a space
	    // follows whenever the bytes left on the line are a multiple of 4; with 32 that puts a
	    // space after every 4 bytes. The text can end in a space or a newline. A bytesPerLine of
	    // zero or less never counts down to zero, so no newline is written.
	    if (--linecount == 0) {
		sb.append('\n');
		linecount = bytesPerLine;
	    }
	    else if ((linecount &0x03) == 0)
		sb.append(' ');
	}
	return sb.toString();
    }
    
    /**
     * Parses hexadecimal digits so as to compute the equivalent octet string.
     * Whitespace in the input string is ignored; all other characters result
     * in NumberFormatException being thrown.  Upper case and lower case
     * hexadecimal digits A-F are allowed.  
     *
     * @param value the hexadecimal digits and arbitrary whitespace; The first
     *              hex after optional whitespace is the most significant 
     *              digit
     *
     * @param rightAligned when true, the first hex digit is the high half of
     *                     the first byte, and an odd number of digits leaves
     *                     the low half of the final byte zero.  When false
     *                     and the number of digits is odd, the first hex
     *                     digit is placed in the low half of the first byte,
     *                     so the final hex digit is the least significant
     *                     digit of the final byte.
     *
     * @throws NumberFormatException an invalid hex digit was detected
     *
     * @return the byte array value
     */
    public static byte[] parseHex(String value,
                                  boolean rightAligned)
        throws NumberFormatException
    {
        // Null and empty input give an empty array. This first pass rejects bad characters and
        // counts the digits to size the array before any byte is written.
        int length = (value == null)? 0: value.length();
        int totalDigits = 0;
        for ( int i=0; i<length; ++i ) {
            char c = value.charAt(i);
            if (isWhitespace(c)) {
                continue;
            }
            // count digit
            int digit = Character.digit(c, 16);
            if (digit == -1) {
                throw new NumberFormatException(
                    "Invalid hex digit '" + c + "' at position " + i);
            }
            ++totalDigits;
        }
        byte[] bytes = new byte[(totalDigits+1)/2];
        // When next is true, the next digit goes in the low half. "ABC" gives AB C0 when right
        // aligned and 0A BC otherwise.
        boolean next = (totalDigits % 2 != 0) && (rightAligned == false);
        for ( int i=0, j=0; i<length; ++i ) {
            char c = value.charAt(i);
            if (isWhitespace(c)) {
                continue;
            }
            // parse digit
            int digit = Character.digit(c, 16);
            if (digit == -1) {
                throw new NumberFormatException(
                    "Invalid hex digit '" + c + "' at position " + i);
            }
            if (next /*odd*/) {
                // The low half is still zero here, so adding the digit sets it without carrying
                // into the high half.
                bytes[j] += digit;
                ++j;
            }
            else /*even*/ {
                bytes[j] = (byte)(digit << 4);
            }
            next = !next;
        }
        return bytes;
    }
    
    /**
     * Parses the alternate form of hexadecimal value: '01af'H.
     * The terminating character of the notation must be an 'H' (uppercase).
     *
     * @param value the hexadecimal digits and arbitrary whitespace; The first
     *              hex after optional whitespace is the most significant 
     *              digit
     *
     * @throws NumberFormatException an invalid hex digit was detected; or a
     *                               format error in the notation was detected
     *
     * @return the byte array value
     */
    public static byte[] parseHstring(String value)
        throws NumberFormatException
    {
        // Takes the digits between the first quote and the first 'H. Text outside them is ignored,
        // and a lowercase h is not accepted. Null input throws NullPointerException. An odd digit
        // count leaves the low half of the last byte zero.
        int begin = value.indexOf('\'');
        if (begin != -1) {
            int end = value.indexOf("'H");
            if (end != -1 && begin < end) {
                return parseHex(value.substring(begin+1,end), true);
            }
        }
        throw new NumberFormatException(
            "Bad value notation: expected 'hex string'H, " +
            "e.g. '01BC1E'H");
    }

    /** 
     * Get the hexadecimal digit that corresponds to the specific integer
     * value.
     *
     * @param  digit   the binary value of a hexadecimal digit in the range 
     *                 [0,15]
     *
     * @return a character that represents a hexadecimal digit: 0 1 2 3 4 5 6 7
     *         8 9 A B C D E F; the null character if the digit is outside of
     *         the range [0,15]
     */
    public static char hexDigit( int digit )
    {
        if (digit >= 16 || digit < 0) {
            // The null character signals an out-of-range digit instead of an exception.
            return 0;
        }
        else {
            return cSymbols[digit];
        }
    }

    static boolean isWhitespace( char c )
    {
        // isSpaceChar adds the no-break spaces that isWhitespace excludes.
        return Character.isSpaceChar(c) || Character.isWhitespace(c);
    }
}
