package com.obvivia.asn1;

/**
 * Exception thrown when the encoding of a value is not supported.
 */
public class EncodeNotSupportedException extends AbstractException {
}
