package com.obvivia.coders;

import com.obvivia.asn1.AbstractException;
import com.obvivia.asn1.VisitorException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.validator.ConstraintCheckerException;

/**
 * What {@link EncoderException} and {@link DecoderException} share: the
 * reason and text from an {@link ExceptionDescriptor} with the extra text of
 * the caller, and the context trace, which names the places the failure is
 * in from the innermost outward, as in
 * <pre>
 * The tag [UNIVERSAL 2] does not match the tag expected; in field 'qty' (INTEGER) in element #1 (Line) in ...
 * </pre>
 */
abstract class CoderException extends VisitorException
{
    /**
     * The descriptor of the failure; null when the exception takes the
     * reason and text of another exception.
     */
    ExceptionDescriptor mDescriptor;

    /**
     * The extra text put into the descriptor's message, null if there is
     * none.
     */
    String mDetail;

    /**
     * The text of the failure when there is no descriptor.
     */
    String mText;

    /**
     * The places appended so far, joined innermost first; null while there
     * are none.
     */
    String mContextTrace;

    /**
     * Creates an exception from a descriptor.
     *
     * @param descriptor  the code and text of the failure
     * @param message     text that describes the failure further (as the
     *                    component concerned), null if there is none
     * @param extra       extra text (as the value concerned), null if there
     *                    is none
     */
    CoderException(ExceptionDescriptor descriptor, String message, String extra)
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
     * Creates an exception with the reason, text and context trace of
     * another one; its back trace becomes the back trace of this one.
     *
     * @param e  the other exception
     */
    CoderException(AbstractException e)
    {
	super(e.getReason());
	if (e instanceof CoderException) {
	    CoderException ce = (CoderException) e;
	    mDescriptor = ce.mDescriptor;
	    mDetail = ce.mDetail;
	    mText = ce.mText;
	    mContextTrace = ce.mContextTrace;
	}
	else
	    mText = e.getMessage();
	fillInBackTrace(e.getBackTrace());
    }

    /**
     * Appends the description of an enclosing place to the context trace.
     *
     * @param context  the description, as <code>constructContext</code>
     *                 builds it
     */
    public void appendToContextTrace(String context)
    {
	if (context == null)
	    return;
	mContextTrace = (mContextTrace == null) ? context : mContextTrace + " in " + context;
    }

    /**
     * Gives the context trace the description of a place if it has none
     * yet; a trace already built from the inner places is kept.
     *
     * @param context  the description, as <code>constructContext</code>
     *                 builds it
     */
    public void fillInContextTrace(String context)
    {
	if (mContextTrace == null)
	    mContextTrace = context;
    }

    /**
     * Returns the text of the failure with its extra text and its context
     * trace.
     */
    public String getMessage()
    {
	String text = (mDescriptor != null) ? mDescriptor.getMessage(mDetail) : mText;

	if (mContextTrace != null)
	    text = text + "; in " + mContextTrace;
	return text;
    }

    /**
     * Builds the description of the place of a value.
     *
     * @param type   the type of the value, null if unknown
     * @param field  the component of a SEQUENCE, SET or CHOICE that holds the
     *               value, null if the value is not one
     * @param index  the 0-based position of an element of a SEQUENCE OF or
     *               SET OF when field is null, -1 for a value of its own
     * @return the description
     */
    static String context(TypeInfo type, FieldInfo field, int index)
    {
	return ConstraintCheckerException.constructContext(type, field, index);
    }
}
