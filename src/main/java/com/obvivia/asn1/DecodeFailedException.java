package com.obvivia.asn1;

import com.obvivia.coders.DecoderException;

/**
 * Exception thrown by {@link Coder#decode} when the decoding did not complete
 * successfully. It carries the reason and the message of the decoder's exception,
 * which {@link #getBackTrace} returns (with rich decoder exceptions enabled, that
 * exception holds the partially decoded value).
 */
public class DecodeFailedException extends AbstractException {
	/**
	 * Constructs a DecodeFailedException object that wraps the decoder's exception.
	 * @param aException The exception the decoder threw.
	 */
	public DecodeFailedException(DecoderException aException) {
		super(aException.getReason(), aException.getMessage());
		fillInBackTrace(aException);
	}
}
