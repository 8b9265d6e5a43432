package com.obvivia.asn1;

/**
 * Exception thrown by {@link ASN1Project#initialize} when the project cannot be
 * initialized.
 */
public class InitializationException extends AbstractException {
	/**
	 * Constructs an InitializationException object.
	 */
	public InitializationException() {
		super();
	}
}
