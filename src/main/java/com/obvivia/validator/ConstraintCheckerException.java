package com.obvivia.validator;

import com.obvivia.asn1.VisitorException;
import com.obvivia.metadata.Constraints;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * The exception {@link ConstraintChecker} throws when a value does not meet the constraints of its
 * type. {@link #getReason()} answers the code of its {@link ExceptionDescriptor}, and the message
 * gives the descriptor's text with the details of the failure, and the context trace: the
 * component, element or type the failure is in, from the innermost outward, as in
 * <pre>
 * The value violates its size constraint: Size of 0 is out of range; in field 'customer' (IA5String) in type Order
 * </pre>
 */
public class ConstraintCheckerException extends VisitorException
{
    /**
     * Constructs an exception with the details of the failure.
     * @param descriptor the code and text of the failure
     * @param constraints the constraint that was violated (callers pass null: the details name
     * the value instead)
     * @param detail the details, null if there are none
     */
    public ConstraintCheckerException(ExceptionDescriptor descriptor, Constraints constraints,
				      String detail)
    {
	super(descriptor, null, detail);
    }

    /**
     * Constructs an exception whose details are a number, such as a bad CHOICE index.
     * @param descriptor the code and text of the failure
     * @param constraints the constraint that was violated (callers pass null)
     * @param value the number
     */
    public ConstraintCheckerException(ExceptionDescriptor descriptor, Constraints constraints,
				      int value)
    {
	this(descriptor, constraints, String.valueOf(value));
    }

    /**
     * Constructs an exception with the details of the failure.
     * @param descriptor the code and text of the failure
     * @param detail the details, null if there are none
     */
    public ConstraintCheckerException(ExceptionDescriptor descriptor, String detail)
    {
	this(descriptor, (Constraints) null, detail);
    }

    /**
     * Wraps any exception into a ConstraintCheckerException; one that already is is returned as
     * it is.
     * @param e the exception
     * @return the ConstraintCheckerException
     */
    public static ConstraintCheckerException wrapException(Exception e)
    {
	if (e instanceof ConstraintCheckerException)
	    return (ConstraintCheckerException) e;

	ConstraintCheckerException cce =
	    new ConstraintCheckerException(ExceptionDescriptor._constraint_violated, null, e.toString());
	// The stack trace printed is the one of the wrapped exception.
	cce.fillInBackTrace(e);
	return cce;
    }

    /**
     * Builds the description of the place a failure is in.
     * @param typeInfo the type of the component, element or value, null if unknown
     * @param fieldInfo the component of a SEQUENCE, SET or CHOICE, null if the place is not one
     * @param index the 0-based position of an element of a SEQUENCE OF or SET OF when fieldInfo
     * is null, -1 for the value itself
     * @return the description, such as <code>field 'customer' (IA5String)</code>,
     * <code>element #2 (Line)</code> or <code>type Order</code>; null when nothing is known of the
     * place
     */
    public static String constructContext(TypeInfo typeInfo, FieldInfo fieldInfo, int index)
    {
	String type = (typeInfo == null) ? null : typeInfo.getASN1TypeName();

	if (fieldInfo != null)
	    return "field '" + fieldInfo.getFieldName() + "'" + (type == null ? "" : " (" + type + ")");
	if (index >= 0)
	    return "element #" + (index + 1) + (type == null ? "" : " (" + type + ")");
	return (type == null) ? null : "type " + type;
    }
}
