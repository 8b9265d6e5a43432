/*
 * Encodes and decodes a relay-safe ENUMERATED as an empty element named after the enumerator.
 * Known values get their name from the member list. Unknown enumerators are written with their
 * stored name after checkRelayID. Decoding resolves the element name against the list, and any
 * name not found is offered to getUnknownEnumerator.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.asn1.XRelaySafeEnumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerRelaySafeEnumerated extends XerEnumerated
{
	static XerRelaySafeEnumerated c_primitive = new XerRelaySafeEnumerated();
	
	protected XerRelaySafeEnumerated()
	{
	}

    public void encode(XerCoder coder, AbstractData data, TypeInfo info,
            XerWriter sink) throws EncoderException, IOException
    {
        XRelaySafeEnumerated value = (XRelaySafeEnumerated)data;
        EnumeratedInfo enumInfo = (EnumeratedInfo)info;
        MemberList  list = enumInfo.getEnumerationList();        
        
		String strVal;
		if (value.isUnknownEnumerator())
		{
			coder.checkRelayID(value.getRelayID(), "extension");
			strVal = value.getXValue();
		}
		else
		{
	        // Known values are looked up by their numeric value, not by position.
	        strVal = list.getMemberName(value.longValue());
		}
		if (coder.tracingEnabled())
		{
			coder.trace(new XerTraceContents(strVal));
		}
		sink.emptyElement(strVal);
    }
    
    
    public AbstractData decode(XerCoder coder, AbstractData data,
            TypeInfo info, XerReader source) throws DecoderException,
            IOException
    {
        String item = coder.decodeEmptyElementTag (source);
        XRelaySafeEnumerated result = (XRelaySafeEnumerated)data;
		Enumerated myEnum = null;
        int ordinal;
        EnumeratedInfo enumInfo = (EnumeratedInfo)info;
        MemberList  list = enumInfo.getEnumerationList();        
        // resolveName gives -1 when the name is not one of the listed enumerators.
        ordinal = resolveName (list, item);
        if (ordinal == -1 )
		{
			// check for binding to extension
			myEnum = result.getUnknownEnumerator(item, coder.toString());
			// A null from getUnknownEnumerator means the name cannot be carried as an extension
			// either, so decoding fails naming the item.
			if (myEnum == null)
				throw new DecoderException(ExceptionDescriptor._not_enumerated, null, item);
		}
		else
		{
			// The list value at the resolved position is turned into an enumerator by lookupValue.
			myEnum = result.lookupValue(list.getValue(ordinal));
		}
		if (coder.tracingEnabled())
		{
			coder.trace(new XerTraceContents(item));
		}
 		// The result may be a different object from the data passed in, so callers must use the
 		// returned value.
 		return myEnum;       
    }
    
    
    /**
     * Are XML Components empty elements having the
     * enumerated item name as the element name?
     * 
     * @return boolean always true.
     */   
    public boolean isXMLValueList()
    {
        return true;
    }

    
}
