package com.obvivia.util;

/**
 * Thrown when the text of a time value (UTCTime, GeneralizedTime, or one of the
 * ISO 8601 time types of X.680) is not in the notation expected.
 */
public class BadTimeFormatException extends Exception
{
    /**
     * Constructs a <code>BadTimeFormatException</code> with the specified detail message.
     *
     * @param message  the detail message
     */
    public BadTimeFormatException(String message)
    {
        super(message);
    }
}
