package com.obvivia.asn1;

/**
 * Exception that {@link ASN1Project#initialize} declares for a control table of
 * the project that cannot be found.
 */
public class ControlTableNotFoundException extends AbstractException {
}
