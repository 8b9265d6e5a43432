package com.obvivia.asn1;

/**
 * Exception thrown when the decoding of a value is not supported.
 */
public class DecodeNotSupportedException extends AbstractException {
}
