package com.obvivia.util;

/**
 * Thrown when the text of an OID-IRI or RELATIVE-OID-IRI value breaks the rules of its notation.
 */
public class BadOidIriFormatException extends Exception
{
    /**
     * Constructs a <code>BadOidIriFormatException</code> with the specified detail message.
     *
     * @param message  the detail message
     */
    public BadOidIriFormatException(String message)
    {
        super(message);
    }
}
