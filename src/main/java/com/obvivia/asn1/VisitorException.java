package com.obvivia.asn1;

import com.obvivia.util.ExceptionDescriptor;

/**
 * The base class of the exceptions that the primitives a {@link Visitor} selects throw while they
 * process ASN.1 data, such as the encoder and decoder exceptions of the coders. It holds the reason
 * and text from an {@link ExceptionDescriptor} with the extra text of the caller, and the context
 * trace, which names the places the failure is in from the innermost outward.
 */
public abstract class VisitorException extends AbstractException {
	/**
	 * The descriptor of the failure; null when the exception takes the text of another exception.
	 */
	protected ExceptionDescriptor mDescriptor;

	/**
	 * The extra text put into the descriptor's message, null if there is none.
	 */
	protected String mDetail;

	/**
	 * The text of the failure when there is no descriptor.
	 */
	protected String mText;

	/**
	 * The places appended so far, joined innermost first; null while there are none.
	 */
	protected String mContextTrace;

	/**
	 * Constructs a VisitorException object with the specified reason.
	 * @param reason The reason code.
	 */
	protected VisitorException(int reason) {
		super(reason);
	}

	/**
	 * Constructs a VisitorException object from a descriptor.
	 * @param descriptor The code and text of the failure.
	 * @param message Text that describes the failure further, null if there is none.
	 * @param extra Extra text (as the value concerned), null if there is none.
	 */
	protected VisitorException(ExceptionDescriptor descriptor, String message, String extra) {
		super(descriptor.getReason());
		mDescriptor = descriptor;
		if (message == null)
			mDetail = extra;
		else if (extra == null)
			mDetail = message;
		else
			mDetail = message + ": " + extra;
	}

	/**
	 * Appends the description of an enclosing place to the context trace.
	 * @param context The description; null adds nothing.
	 */
	public void appendToContextTrace(String context) {
		if (context == null)
			return;
		mContextTrace = (mContextTrace == null) ? context : mContextTrace + " in " + context;
	}

	/**
	 * Gives the context trace the description of a place if it has none yet; a trace already
	 * built from the inner places is kept.
	 * @param context The description.
	 */
	public void fillInContextTrace(String context) {
		if (mContextTrace == null)
			mContextTrace = context;
	}

	/**
	 * Returns the text of the failure with its extra text and its context trace.
	 */
	public String getMessage() {
		String text = (mDescriptor != null) ? mDescriptor.getMessage(mDetail) : mText;

		if (mContextTrace != null)
			text = text + "; in " + mContextTrace;
		return text;
	}
}
