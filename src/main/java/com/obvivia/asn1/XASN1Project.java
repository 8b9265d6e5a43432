package com.obvivia.asn1;

import com.obvivia.metadata.XERInfo;

/**
 * The base class of the projects whose types are coded by the XER and E-XER coders,
 * which read the project's XER information from it.
 */
public abstract class XASN1Project extends ASN1Project {
	/**
	 * Constructs an XASN1Project object.
	 */
	protected XASN1Project() {
		super();
	}

	/**
	 * Returns the XER information of the project: its namespaces and the PDU
	 * decoders that find the type of a value from its start tag.
	 */
	public abstract XERInfo getXERInfo();
}
