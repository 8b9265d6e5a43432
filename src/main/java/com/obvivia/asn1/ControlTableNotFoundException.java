package com.obvivia.asn1;

/**
 * Exception thrown by {@link ASN1Project#initialize} when the control table of
 * the project cannot be found.
 */
public class ControlTableNotFoundException extends AbstractException {
	/**
	 * Constructs a ControlTableNotFoundException object.
	 */
	public ControlTableNotFoundException() {
		super();
	}
}
