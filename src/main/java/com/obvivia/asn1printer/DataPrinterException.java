package com.obvivia.asn1printer;

import com.obvivia.asn1.AbstractException;
import com.obvivia.asn1.VisitorException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.validator.ConstraintCheckerException;

/**
 * The exception {@link DataPrinter} throws, when {@link DataPrinter#cENABLE_EXCEPTIONS} is set,
 * if a value cannot be printed. {@link #getReason()} answers the code of its
 * {@link ExceptionDescriptor}; the message gives the descriptor's text with the extra text of the
 * caller and the context trace: the component, element or type the failure is in, from the
 * innermost outward, as in
 * <pre>
 * The value to be processed is null; in field 'customer' (IA5String) in type Order
 * </pre>
 */
public class DataPrinterException extends VisitorException
{
    /**
     * The descriptor of the failure; null when the exception takes the text of another exception.
     */
    ExceptionDescriptor mDescriptor;

    /**
     * The extra text put into the descriptor's message, null if there is none.
     */
    String mDetail;

    /**
     * The text of the failure when there is no descriptor.
     */
    String mText;

    /**
     * The places appended so far, joined innermost first; null while there are none.
     */
    String mContextTrace;

    /**
     * Creates an exception from a descriptor.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if there is none
     * @param extra       extra text (as the value concerned), null if there is none
     */
    public DataPrinterException(ExceptionDescriptor descriptor, String message, String extra)
    {
	super(descriptor.getReason());
	mDescriptor = descriptor;
	if (message == null)
	    mDetail = extra;
	else if (extra == null)
	    mDetail = message;
	else
	    mDetail = message + ": " + extra;
    }

    /**
     * Creates an exception for another exception: one with a reason code of its own keeps its
     * reason and text, any other becomes an <code>_internal_error</code> with its text. The
     * printer records the other exception as the back trace.
     *
     * @param e  the other exception
     */
    public DataPrinterException(Exception e)
    {
	super(hasReason(e) ? ((AbstractException) e).getReason()
	      : ExceptionDescriptor._internal_error.getReason());
	if (hasReason(e))
	    mText = e.getMessage();
	else {
	    mDescriptor = ExceptionDescriptor._internal_error;
	    mDetail = e.toString();
	}
    }

    /**
     * Tells whether an exception has a reason code of its own.
     */
    private static boolean hasReason(Exception e)
    {
	return (e instanceof AbstractException) && ((AbstractException) e).getReason() != 0;
    }

    /**
     * Builds the description of the place of a value.
     *
     * @param typeInfo   the type of the value, null if unknown
     * @param fieldInfo  the component of a SEQUENCE, SET or CHOICE that holds the value, null if
     *                   the value is not one
     * @param index      the position of the value in its SEQUENCE OF or SET OF when fieldInfo is
     *                   null, -1 for a value of its own
     * @return the description, such as <code>field 'customer' (IA5String)</code>
     */
    public static String constructContext(TypeInfo typeInfo, FieldInfo fieldInfo, int index)
    {
	return ConstraintCheckerException.constructContext(typeInfo, fieldInfo, index);
    }

    /**
     * Appends the description of an enclosing place to the context trace.
     *
     * @param context  the description, as {@link #constructContext} builds it
     */
    public void appendToContextTrace(String context)
    {
	if (context == null)
	    return;
	mContextTrace = (mContextTrace == null) ? context : mContextTrace + " in " + context;
    }

    /**
     * Gives the context trace the description of a place if it has none yet.
     *
     * @param context  the description, as {@link #constructContext} builds it
     */
    public void fillInContextTrace(String context)
    {
	if (mContextTrace == null)
	    mContextTrace = context;
    }

    /**
     * Returns the text of the failure with its extra text and its context trace.
     */
    public String getMessage()
    {
	String text = (mDescriptor != null) ? mDescriptor.getMessage(mDetail) : mText;

	if (mContextTrace != null)
	    text = text + "; in " + mContextTrace;
	return text;
    }
}
