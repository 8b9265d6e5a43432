package com.obvivia.asn1;

import com.obvivia.coders.EncoderException;

/**
 * Exception thrown by {@link Coder#encode} when the encoding did not complete
 * successfully. It carries the reason and the message of the encoder's exception,
 * which {@link #getBackTrace} returns.
 */
public class EncodeFailedException extends AbstractException {
	/**
	 * Constructs an EncodeFailedException object that wraps the encoder's exception.
	 * @param aException The exception the encoder threw.
	 */
	public EncodeFailedException(EncoderException aException) {
		super(aException.getReason(), aException.getMessage());
		fillInBackTrace(aException);
	}
}
