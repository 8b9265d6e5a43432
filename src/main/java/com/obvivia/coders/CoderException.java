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
	super(descriptor, message, extra);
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
