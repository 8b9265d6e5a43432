package com.obvivia.util;

/**
 * Thrown when a time value has a component out of the range its type allows,
 * or a component that cannot be written in the notation of its type.
 */
public class BadTimeValueException extends Exception
{
    /**
     * Constructs a <code>BadTimeValueException</code> with the specified detail message.
     *
     * @param message  the detail message
     */
    public BadTimeValueException(String message)
    {
        super(message);
    }
}
