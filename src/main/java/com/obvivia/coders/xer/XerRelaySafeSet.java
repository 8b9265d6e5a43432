/*
 * Encodes a relay-safe SET by writing each present known field in definition order, then all saved
 * unknown extensions. skipContents keeps skipped elements as unknown extensions with the coder's
 * string as relay ID, and checkUnknownExtensions reports whether any are held.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

public class XerRelaySafeSet extends XerSet
{
	public static XerRelaySafeSet c_primitive = new XerRelaySafeSet();
	
	protected XerRelaySafeSet()
	{
	}

	public void encode(XerCoder coder, AbstractData data, TypeInfo info,
			XerWriter sink) throws EncoderException, IOException
	{
		AbstractCollection set = (AbstractCollection)data;
		CollectionInfo collInfo = (CollectionInfo)info;
		Fields fields = collInfo.getFields();
		int fieldCount = 0;
		try
		{
			int last = fields.count();
			AbstractData fieldValue;
			FieldInfo field;
			int ndx;

			// Extension checks run only for extensible types, before anything is written.
			if (collInfo.isExtensible())
			{
				checkExtensions(set, fields);
			}
			coder.indent();
			for (int i = 0; i < last; i++)
			{
				field = fields.getFieldInfo(i);
				ndx = field.getFieldId();
				// Removed fields, and optional or extension fields not present, are skipped and do
				// not count toward fieldCount.
				if (field.isRemoved() ||
					(field.isOptional() &&
					!set.componentIsPresent(ndx)) ||
					(field.isExtension() &&
					!set.componentIsPresent(ndx)) )
				{
					continue;
				}
				if (coder.tracingEnabled())
				{
					coder.trace(new XerTraceField(field.getFieldName()));
				}		
				coder.newline(sink);
				fieldValue = set.getComponent(ndx);
				coder.encodeValue(fieldValue, field.getTypeInfo(), sink, field, -1,
						field.getFieldName());					
				fieldCount++;					
			}
			// Unlike the sequence coder, unknown extensions always follow the known fields, with
			// no insertion point.
			encodeUnknownExtensions(coder, data, sink);
			coder.undent();
			// Unknown extensions do not add to fieldCount, so a set holding only those ends
			// without a newline.
			if( fieldCount > 0 )
			{
				coder.newline(sink);
			}	
		}
		catch (MetadataException me)
		{
			throw EncoderException.wrapException(me);
		}
	}

	protected void skipContents(XerCoder coder, XerReader source,
			OpenTypeDecoderStream stream, AbstractCollection set) 
		throws DecoderException, IOException
	{
		// Each skipped element adds another extension, and every call sets the relay ID again.
		coder.skipContents(stream, true);
		byte[] val = stream.getSavedBytes();
		((RelaySafe)set).addUnknownExtension(val);
		((RelaySafe)set).setRelayID(coder.toString());
	}
	 
	protected boolean checkUnknownExtensions(AbstractCollection set)
	{
		return ( ((RelaySafe)set).numberOfUnknownExtensions() != 0);
	}
}
