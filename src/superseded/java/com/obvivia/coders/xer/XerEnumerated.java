/*
 * Writes an enumerated value as an empty XML element named after its enumerator, and reads it back
 * by matching that name against the type's enumeration list. Decoding returns the value looked up
 * from the matched member, or the type's unknown enumerator when no name matches. In both cases
 * the returned object may differ from the one passed in.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerEnumerated extends XerPrimitive {

	static XerEnumerated c_primitive = new XerEnumerated();

	protected XerEnumerated() {
	}

	public void encode (XerCoder coder, AbstractData value, TypeInfo typeInfo, XerWriter dest)
		throws EncoderException, IOException
	{
		Enumerated v = (Enumerated) value;
		EnumeratedInfo info = (EnumeratedInfo) typeInfo;
		MemberList members = info.getEnumerationList();

		// An unknown enumerator is refused with _not_enumerated before any member name is looked
		// up.
		if (v.isUnknownEnumerator()) {
			throw new EncoderException (ExceptionDescriptor._not_enumerated, null);
		}
		dest.emptyElement (members.getMemberName (v.longValue()));
	}

	public AbstractData decode (XerCoder coder, AbstractData value, TypeInfo typeInfo, XerReader src)
		throws DecoderException, IOException
	{
		String name = coder.decodeEmptyElementTag(src);
		Enumerated v = (Enumerated) value;
		int i = -1;

		EnumeratedInfo info = (EnumeratedInfo) typeInfo;
		MemberList members = info.getEnumerationList();

		i = resolveName(members, name);
		if (i == -1) {
			// With no match, decoding succeeds only if the type supplies an unknown enumerator;
			// otherwise the error carries the unmatched name.
			v = v.getUnknownEnumerator();
			if (v == null) {
				throw new DecoderException(ExceptionDescriptor._not_enumerated, null, name);
			}
		}
		else {
			v = v.lookupValue (members.getValue(i));
		}

		return v;
	}

	/**
	 * Determines if this primitive writes a list of values
	 * enclosed in an XML START/END tag pair or just writes an
	 * empty XML element.
	 */
	public boolean isXMLValueList()
	{
		return (true);
	}

	/**
	 * Returns the index of the member with the given name, or -1 if none matches.
	 */
	protected int resolveName (MemberList members, String name)
	{
		int count = members.count();
		int i;

		for (i = 0; i < count; ++i) {
			// Names are compared exactly, case included, and the first matching member wins.
			if (name.equals (members.getMember(i).getName())) {
				return i;
			}
		}
		return -1;
	}
}
