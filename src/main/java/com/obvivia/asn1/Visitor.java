package com.obvivia.asn1;

/**
 * The root class of the visitors of ASN.1 data. A data object passes itself to its visitor, which
 * answers the object that handles that kind of data (see {@link AbstractDataVisitor}).
 */
public abstract class Visitor {
	/**
	 * Constructs a Visitor object.
	 */
	protected Visitor() {
		super();
	}
}
