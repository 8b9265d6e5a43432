package com.obvivia.asn1;

/**
 * Exception that {@link ASN1Project#initialize} declares for a project that
 * cannot be initialized.
 */
public class InitializationException extends AbstractException {
}
