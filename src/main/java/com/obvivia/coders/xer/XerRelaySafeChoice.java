/*
 * Encodes a relay-safe CHOICE. A chosen flag within the field count is a known alternative and
 * goes to XerChoice, while a larger flag marks an unknown extension whose saved bytes are written
 * back unchanged after checkRelayID. skipContents keeps the skipped element's bytes on the choice,
 * passing coder.toString() along with them.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.asn1.RelaySafeChoice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerRelaySafeChoice extends XerChoice
{
	public static XerRelaySafeChoice c_primitive = new XerRelaySafeChoice();
	
	protected XerRelaySafeChoice()
	{
	}

	public void encode(XerCoder coder, AbstractData data, TypeInfo info,
			XerWriter sink) throws EncoderException, IOException
	{
		try
		{
			RelaySafeChoice choice = (RelaySafeChoice)data;
			ChoiceInfo choiceInfo = (ChoiceInfo)info;
			Fields fields = choiceInfo.getFields();
			int numFields = fields.count();
			int chosen = choice.getChosenFlag();
			// The flag counts from 1, so 0 or a negative value is rejected. With 3 fields, flag 3
			// is encoded normally and flag 4 takes the extension branch.
			if (chosen < 1)
			{
				throw new EncoderException(ExceptionDescriptor._bad_choice, null, chosen);
			}
			
			if (chosen <= numFields)
			{
				super.encode(coder, data, info, sink);
			}
			else
			{
				byte[] ext = choice.getUnknownExtension();
				if (coder.tracingEnabled())
				{
					coder.traceUnknownExtension(ext);
				}
				// The relay ID is checked before any bytes are written, so a failed check leaves
				// nothing in the sink.
				coder.checkRelayID(choice.getRelayID(), "extension");
				coder.writeBytes(ext, ext.length, sink);
				coder.newline(sink);
			}
		}
		catch (MetadataException me)
		{
			throw EncoderException.wrapException(me);
		}		
	}

	protected void skipContents(XerCoder coder, XerReader source,
			OpenTypeDecoderStream stream, Choice choiceVal) 
		throws DecoderException, IOException
	{
		coder.skipContents(stream, true);
		byte[] val = stream.getSavedBytes();
		((RelaySafeChoice)choiceVal).addUnknownExtension(val, coder.toString());
	}

}
