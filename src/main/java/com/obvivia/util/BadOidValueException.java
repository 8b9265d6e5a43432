package com.obvivia.util;

/**
 * Thrown when the contents octets of an OBJECT IDENTIFIER or RELATIVE-OID value cannot be turned
 * into text.
 */
public class BadOidValueException extends Exception
{
    /**
     * Constructs a <code>BadOidValueException</code> with the specified detail message.
     *
     * @param message  the detail message
     */
    public BadOidValueException(String message)
    {
        super(message);
    }
}
