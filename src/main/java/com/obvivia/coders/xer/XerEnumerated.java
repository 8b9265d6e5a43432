/*
 * Writes and reads an ENUMERATED value in XER as an empty element named after the enumerator.
 * Encode looks the name up from the numeric value, and decode goes from the element name back to a
 * value through the member list.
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

class XerEnumerated extends XerPrimitive 
{
  static XerEnumerated c_primitive = new XerEnumerated();

  protected XerEnumerated()
  {
  }

  /**
   * An unknown enumerator has no name, so it cannot be written and raises _not_enumerated.
   */
  public void encode
  (XerCoder coder, AbstractData data, TypeInfo typeInfo, XerWriter out)
    throws EncoderException, IOException
  {
    Enumerated enumData = (Enumerated) data;
    EnumeratedInfo enumInfo = (EnumeratedInfo) typeInfo;
    MemberList   members = enumInfo.getEnumerationList();
    String       name;

    if (enumData.isUnknownEnumerator()) {
      throw new EncoderException(ExceptionDescriptor._not_enumerated,
                                 null);
    }

    // The member name is found from the numeric value; for example, a member named green with
    // value 3 is written as <green/>.
    name = members.getMemberName(enumData.longValue());
    if (coder.tracingEnabled()) {
      coder.trace(new XerTraceContents(name));
    }
    out.emptyElement(name);
  }

  public AbstractData decode
  (XerCoder coder, AbstractData data, TypeInfo typeInfo, XerReader in) 
    throws DecoderException, IOException
  {
    String name = coder.decodeEmptyElementTag(in);

    Enumerated enumData = (Enumerated) data;
    EnumeratedInfo enumInfo = (EnumeratedInfo) typeInfo;
    MemberList   members = enumInfo.getEnumerationList();
    int          idx;

    // An index of -1 means that no member has exactly this name.
    idx = resolveName(members, name);

    Enumerated retData = null;

    // An unmatched name maps to the type's unknown-enumerator instance when one exists; otherwise
    // decoding fails with the offending name.
    if (idx == -1) {
      retData = enumData.getUnknownEnumerator();
      if (retData == null) {
        throw new DecoderException(ExceptionDescriptor._not_enumerated,
                                   null, name);
      }
    }
    else
      retData = enumData.lookupValue(members.getValue(idx));

    if (coder.tracingEnabled()) {
      coder.trace(new XerTraceContents(name));
    }

    return retData;
  }

  /**
   * Returning true makes containers of this type write their elements untagged, one empty element
   * each.
   */
  public boolean isXMLValueList()
  {
    return true;
  }

  /**
   * A case-sensitive linear scan that returns the index of the first member with this name, or -1
   * when none matches.
   */
  protected int resolveName(MemberList members, java.lang.String name)
  {
    int n = members.count();

    for (int x = 0; x < n; ++x)
      if (name.equals(members.getMember(x).getName()))
        return x;

    return -1;
  }

}
