package com.obvivia.asn1;

/**
 * Exception thrown when the validation of a value is not supported.
 */
public class ValidateNotSupportedException extends AbstractException {
}
