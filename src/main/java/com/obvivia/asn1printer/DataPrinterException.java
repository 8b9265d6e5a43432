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
     * Creates an exception from a descriptor.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further, null if there is none
     * @param extra       extra text (as the value concerned), null if there is none
     */
    public DataPrinterException(ExceptionDescriptor descriptor, String message, String extra)
    {
	super(descriptor, message, extra);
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
}
