package com.obvivia.asn1;

/**
 * The base class of the exceptions that the primitives a {@link Visitor} selects throw while they
 * process ASN.1 data, such as the encoder and decoder exceptions of the coders.
 */
public abstract class VisitorException extends AbstractException {
	/**
	 * Constructs a VisitorException object.
	 */
	protected VisitorException() {
		super();
	}

	/**
	 * Constructs a VisitorException object with the specified reason.
	 * @param reason The reason code.
	 */
	protected VisitorException(int reason) {
		super(reason);
	}

	/**
	 * Constructs a VisitorException object with the specified message.
	 * @param message The detail message.
	 */
	protected VisitorException(String message) {
		super(message);
	}

	/**
	 * Constructs a VisitorException object with the specified reason and message.
	 * @param reason The reason code.
	 * @param message The detail message.
	 */
	protected VisitorException(int reason, String message) {
		super(reason, message);
	}
}
