package com.obvivia.asn1;

/**
 * <B>Information object "shell"</B></BR>
 *
 * Base class for user-defined information object classes. The fields of an
 * information object are held as the components of a SEQUENCE, in the order
 * of the fields of its class; {@link InfoObjectSet} looks objects up by them.<P>
 */
public abstract class InfoObject extends Sequence {
	/**
	 * Constructs an InfoObject object.
	 */
	protected InfoObject() {
		super();
	}
}
