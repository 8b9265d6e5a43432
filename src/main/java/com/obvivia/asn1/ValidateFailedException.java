package com.obvivia.asn1;

import com.obvivia.validator.ConstraintCheckerException;

/**
 * Exception thrown by {@link AbstractData#isValid} when the constraint checking
 * could not be completed. It carries the reason and the message of the constraint
 * checker's exception, which {@link #getBackTrace} returns.
 */
public class ValidateFailedException extends AbstractException {
	/**
	 * Constructs a ValidateFailedException object that wraps the constraint checker's exception.
	 * @param aException The exception the constraint checker threw.
	 */
	public ValidateFailedException(ConstraintCheckerException aException) {
		super(aException.getReason(), aException.getMessage());
		fillInBackTrace(aException);
	}
}
