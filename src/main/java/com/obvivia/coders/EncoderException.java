package com.obvivia.coders;

import com.obvivia.asn1.AbstractException;
import com.obvivia.asn1.StorageException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * The exception an encoder throws when a value cannot be encoded.
 * {@link #getReason()} answers the code of its {@link ExceptionDescriptor};
 * the message gives the descriptor's text with the extra text of the caller
 * and the context trace: the component, element or type the failure is in,
 * from the innermost outward.
 */
public class EncoderException extends CoderException
{
    /**
     * Constructs an exception.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if
     *                    there is none
     */
    public EncoderException(ExceptionDescriptor descriptor, String message)
    {
	super(descriptor, message, null);
    }

    /**
     * Constructs an exception with extra text, such as the value concerned.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if
     *                    there is none
     * @param extra       the extra text, null if there is none
     */
    public EncoderException(ExceptionDescriptor descriptor, String message, String extra)
    {
	super(descriptor, message, extra);
    }

    /**
     * Constructs an exception whose extra text is a number, such as a value.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if
     *                    there is none
     * @param extra       the number
     */
    public EncoderException(ExceptionDescriptor descriptor, String message, long extra)
    {
	super(descriptor, message, String.valueOf(extra));
    }

    /**
     * Constructs an exception whose extra text is the text of a value, such
     * as a huge integer.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if
     *                    there is none
     * @param extra       the value
     */
    public EncoderException(ExceptionDescriptor descriptor, String message, Object extra)
    {
	super(descriptor, message, String.valueOf(extra));
    }

    /**
     * Constructs an exception with the reason and text of an exception that
     * has a reason code of its own, such as a constraint failure.
     */
    private EncoderException(AbstractException e)
    {
	super(e);
    }

    /**
     * Wraps any exception into an EncoderException; one that already is is
     * returned as it is. An exception with a reason code keeps its reason and
     * text, a failure of the storage of a huge value becomes a
     * <code>_storage_error</code>, and any other exception an
     * <code>_internal_error</code>; the exception wrapped becomes the back
     * trace.
     *
     * @param e  the exception
     * @return the EncoderException
     */
    public static EncoderException wrapException(Exception e)
    {
	if (e instanceof EncoderException)
	    return (EncoderException) e;
	if (e instanceof AbstractException && ((AbstractException) e).getReason() != 0)
	    return new EncoderException((AbstractException) e);
	if (e instanceof StorageException)
	    return wrapException(new EncoderException(ExceptionDescriptor._storage_error, null, e.getMessage()), e);
	return wrapException(new EncoderException(ExceptionDescriptor._internal_error, null, e.toString()), e);
    }

    /**
     * Records the exception that caused an EncoderException as its back
     * trace.
     *
     * @param ee     the EncoderException
     * @param cause  the exception that caused it
     * @return the EncoderException
     */
    public static EncoderException wrapException(EncoderException ee, Exception cause)
    {
	ee.fillInBackTrace(cause);
	return ee;
    }

    /**
     * Builds the description of the place of a value for the context trace.
     *
     * @param type   the type of the value, null if unknown
     * @param field  the component that holds the value, null if the value is
     *               not a component
     * @param index  the 0-based position of an element of a SEQUENCE OF or
     *               SET OF when field is null, -1 for a value of its own
     * @return the description, such as <code>field 'qty' (INTEGER)</code>
     */
    public static String constructContext(TypeInfo type, FieldInfo field, int index)
    {
	return context(type, field, index);
    }
}
