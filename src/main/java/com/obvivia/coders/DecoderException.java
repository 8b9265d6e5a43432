package com.obvivia.coders;

import com.obvivia.asn1.AbstractException;
import com.obvivia.asn1.StorageException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.EOFException;

/**
 * The exception a decoder throws when an encoding cannot be decoded.
 * {@link #getReason()} answers the code of its {@link ExceptionDescriptor};
 * the message gives the descriptor's text with the extra text of the caller
 * and the context trace: the component, element or type the failure is in,
 * from the innermost outward.
 */
public class DecoderException extends CoderException
{
    /**
     * Constructs an exception.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if
     *                    there is none
     */
    public DecoderException(ExceptionDescriptor descriptor, String message)
    {
	super(descriptor, message, null);
    }

    /**
     * Constructs an exception with extra text, such as the tag or value
     * concerned.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if
     *                    there is none
     * @param extra       the extra text, null if there is none
     */
    public DecoderException(ExceptionDescriptor descriptor, String message, String extra)
    {
	super(descriptor, message, extra);
    }

    /**
     * Constructs an exception whose extra text is a number, such as a length.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if
     *                    there is none
     * @param extra       the number
     */
    public DecoderException(ExceptionDescriptor descriptor, String message, long extra)
    {
	super(descriptor, message, String.valueOf(extra));
    }

    /**
     * Constructs an exception with the reason, text and context trace of
     * another exception that has a reason code, such as another coder
     * exception or a constraint failure.
     *
     * @param e  the other exception
     */
    protected DecoderException(AbstractException e)
    {
	super(e);
    }

    /**
     * Wraps any exception into a DecoderException; one that already is is
     * returned as it is. An exception with a reason code keeps its reason and
     * text, the end of the input becomes <code>_more_input</code>, a failure
     * of the storage of a huge value <code>_storage_error</code>, and any
     * other exception an <code>_internal_error</code>; the exception wrapped
     * becomes the back trace.
     *
     * @param e  the exception
     * @return the DecoderException
     */
    public static DecoderException wrapException(Exception e)
    {
	if (e instanceof DecoderException)
	    return (DecoderException) e;
	if (e instanceof AbstractException && ((AbstractException) e).getReason() != 0)
	    return new DecoderException((AbstractException) e);
	if (e instanceof EOFException)
	    return wrapException(new DecoderException(ExceptionDescriptor._more_input, null), e);
	if (e instanceof StorageException)
	    return wrapException(new DecoderException(ExceptionDescriptor._storage_error, null, e.getMessage()), e);
	return wrapException(new DecoderException(ExceptionDescriptor._internal_error, null, e.toString()), e);
    }

    /**
     * Records the exception that caused a DecoderException as its back
     * trace.
     *
     * @param de     the DecoderException
     * @param cause  the exception that caused it
     * @return the DecoderException
     */
    public static DecoderException wrapException(DecoderException de, Exception cause)
    {
	de.fillInBackTrace(cause);
	return de;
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
