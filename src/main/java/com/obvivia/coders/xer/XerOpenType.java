/*
 * Encodes and decodes an ASN.1 open type value as XER. When raw bytes are held, or there is no
 * decoded value, encode writes those bytes as they are; otherwise, when option 8 is on, it writes
 * the decoded value as a nested element named after its type. Decode follows the same choice in
 * reverse. With option 8 and open-type metadata it resolves the real type and decodes into a new
 * instance; otherwise it skips the element and keeps the bytes that pass through an
 * OpenTypeDecoderStream. Because decode stores one form and clears or leaves the other, the value
 * it returns steers which branch a later encode takes.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OpenType;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class XerOpenType extends XerPrimitive
{
	static XerOpenType c_primitive = new XerOpenType();

	protected XerOpenType()
	{
	}

	public void encode(XerCoder coder, AbstractData data, TypeInfo info,
			XerWriter sink) throws EncoderException, IOException
	{
		OpenType open = (OpenType)data;
		byte[] encoded = open.getEncodedValue();
		AbstractData decoded = open.getDecodedValue();
		// Raw bytes win over a decoded value, so an open type holding both is written from its
		// bytes.
		if(encoded != null ||
			decoded == null)
		{
			// A null array and an empty array both give len 0 and are rejected, so an open type
			// with neither value fails here.
			int len = (encoded == null) ? 0 : encoded.length;
			if (len == 0)
			{
				throw new EncoderException(ExceptionDescriptor._zero_length_OpenType,
						null);
			}
			if (coder.tracingEnabled() && encoded != null)
			{
				int limit = coder.getTraceLimit();
				coder.trace(new XerTraceContents(Debug.debugOctets(encoded, 0, len, limit)));
			}
			coder.writeBytes(encoded, len, sink);
			coder.newline(sink);
		}
		// option 8: XER automatic encoding/decoding of open types
		else if (coder.getOption(8) ||
				ignoreAutoEncDecOption())
		{
			// decoded
			TypeInfo decodedTypeInfo;
			
			try
			{
				decodedTypeInfo = decoded.getTypeInfo();
			}
			catch (Exception e)
			{
				throw EncoderException.wrapException(e);
			}
			if (coder.tracingEnabled())
			{
				coder.trace (new XerTraceField (""));
			}
			// create construction by inference as top level element
			String elemToUse;
			// User-defined types use their ASN.1 type name as the element name. Types from the
			// "builtin" module (matched case-insensitively) use their built-in type name converted
			// by asn1TypeNameToXml.
			if (!decodedTypeInfo.getASN1ModuleName().equalsIgnoreCase("builtin"))
			{
				elemToUse = decodedTypeInfo.getASN1TypeName();
			}
			else
			{
				elemToUse = coder.asn1TypeNameToXml(decoded.getBuiltinTypeInfo().getASN1TypeName());
			}
			// Indenting before the newline puts the nested element on its own deeper line, and
			// undent restores the level for the closing tag.
			coder.indent();
			coder.newline(sink);
			coder.encodeValue(decoded, decodedTypeInfo, sink, null, -1,
					elemToUse);
			coder.undent();
			coder.newline(sink);
		}	
		else
		{
			// Reached only when there is a decoded value but no bytes, option 8 is off and
			// ignoreAutoEncDecOption returns false.
			throw new EncoderException(ExceptionDescriptor._zero_length_OpenType,
										null);
		}
	}

	public AbstractData decode(XerCoder coder, AbstractData data,
			TypeInfo info, XerReader source) throws DecoderException,
			IOException
	{
		OpenType open = (OpenType)data;
		if (coder.getOption(8) && info instanceof OpenTypeInfo)
		{
			try
			{
				OpenTypeInfo openInfo = (OpenTypeInfo) info;
				// A null result leaves the try block without returning, so decoding falls back to
				// capturing raw bytes below.
				TypeInfo decodedTypeInfo = coder.getResolver().resolve(open, openInfo);
				if (decodedTypeInfo != null )
				{
					AbstractData realValue = decodedTypeInfo.createInstance();
					String elemToUse;
					if (!decodedTypeInfo.getASN1ModuleName().equalsIgnoreCase("builtin"))
					{
						elemToUse = decodedTypeInfo.getASN1TypeName();
					}
					else
					{
						elemToUse = coder.asn1TypeNameToXml(realValue.getBuiltinTypeInfo().getASN1TypeName());
					}
					
					if (coder.tracingEnabled())
					{
						coder.trace (new XerTraceField (""));
					}
					realValue = coder.decodeValue(realValue, decodedTypeInfo, source, 
									null, -1, elemToUse, false);
					// Clearing the bytes makes a later encode take the decoded-value branch, since
					// encode checks the bytes first.
					open.setDecodedValue(realValue);
					open.setEncodedValue(null);
					return open;
				}
				// we will only get here if the resolve call returns null
			}
			catch (Exception e)
			{
				// Any exception from resolving or decoding, including a DecoderException from
				// decodeValue, goes through wrapException.
				throw DecoderException.wrapException(e);
			}
		}
		boolean handlePushBack = true;
		OpenTypeDecoderStream input = null;
		// A stream passed in is reset and reused, and pushBack is called after skipping. A plain
		// reader is wrapped instead, and its start tag is read through the new stream with no
		// pushBack.
		if (source instanceof OpenTypeDecoderStream)
		{
			input = (OpenTypeDecoderStream)source;
			input.reset();
		}
		else
		{
			input = new OpenTypeDecoderStream(source); 
			coder.decodeStartTag(input);
			handlePushBack = false;
		}
		coder.skipContents(input);
		if( handlePushBack )
		{
			coder.pushBack();
		}
		
		// The captured bytes become the encoded value; the decoded value is left as it was.
		byte[] val = input.getSavedBytes();
		if (coder.tracingEnabled())
		{
			coder.getTraceLimit();
			coder.trace (new XerTraceOpenType (val));
		}
		open.setEncodedValue(val);
		return open;
	}

	/**
	 * Is this type (and thus, its codec) susceptible to use of the XER auto encode/decode options
	 * 
	 * @return boolean, always false
	 */
	public boolean ignoreAutoEncDecOption ()
	{
		// Subclasses that return true make encode use the decoded value even when option 8 is off.
		return false;
	}
}
