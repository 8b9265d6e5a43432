package com.obvivia.util;

/**
 * Thrown when the text of an OBJECT IDENTIFIER or RELATIVE-OID value is not in the notation
 * expected.
 */
public class BadOidFormatException extends Exception
{
    /**
     * Constructs a <code>BadOidFormatException</code> with the specified detail message.
     *
     * @param message  the detail message
     */
    public BadOidFormatException(String message)
    {
        super(message);
    }
}
