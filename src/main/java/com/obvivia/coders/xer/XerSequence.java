package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SequenceInfo;
import com.obvivia.metadata.TagDecoder;
import com.obvivia.metadata.TagDecoders;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

public class XerSequence extends XerCollection
{
	/* most of the work happens in the encode step within XerCollection */
	public static XerSequence c_primitive = new XerSequence();

	protected XerSequence()
	{
	}

	/**
	 * Decodes fields in definition order. i tracks the next expected field, and elements that
	 * cannot be matched are skipped through skipContents. Checks for missing mandatory fields run
	 * after the end tag is reached.
	 */
	public AbstractData decode(XerCoder coder, AbstractData data,
			TypeInfo info, XerReader source) throws DecoderException,
			IOException
	{
		try
		{
			SequenceInfo collInfo = (SequenceInfo) info;
			Fields fields = collInfo.getFields();
			int last = fields.count();
			String item = null;
			FieldInfo field = null;
			boolean extensible = false;
			int ndx;
			int i = 0;

			/*
			 * The first thing to do is to determine the information needed to
			 * decode a sequence correctly. Special surgery is needed if
			 * extensibility and extensibility markers are involved.
			 * 
			 * Throw a DecoderException if a field is missing and is not
			 * optional, not defaulted, and not an extension.
			 */
			if (info.isScope())
			{
				coder.openScope(info);
			}
	
			TagDecoders tagDecoders = collInfo.getTagDecoders();
			extensible = collInfo.isExtensible();
			AbstractCollection set = (AbstractCollection) data;
	
			
			OpenTypeDecoderStream stream = new OpenTypeDecoderStream(source);
			int insertionPoint = collInfo.insertionPoint();
			// An insertion point of 0 means extensions follow the last field, so it is treated as
			// last.
			if( insertionPoint == 0 )
			{
				insertionPoint = last;
			}
			// This loop gets the tags and advances through the fields
			// during decoding; i indexes the fields of the sequence
			if (!coder.isEmptyElement())
			{
				while (true)
				{
					stream.reset();
					item = coder.decodeTag(stream);
					if(coder.isEndTag())
					{
						// Reached the end of the encoding
						// push back the final tag encountered
						coder.pushBack();
						break;
					}
					// Past the known fields, elements are accepted only for an extensible type
					// with extensions at the end. i stays equal to insertionPoint, so every
					// further element is skipped as well.
					if (i >= last)
					{
						if (extensible && i == insertionPoint)
						{
							// this is a skipped group.
							skipContents (coder, source, stream, set);
							continue;
						}
						
						/*
						 * Extra field in XML
						 */
						throw new DecoderException(ExceptionDescriptor._xml_unknown_field, null, item);
					}
					
					// The tag decoder for position i maps an element name to a field index. A
					// negative result means no field expected from here matches.
					TagDecoder decoder =tagDecoders.getTagDecoder (i);
					if (decoder != null && decoder.count() != 0 )
					{
						ndx = decoder.getFieldIndex(item, fields);
						if (ndx < 0)
						{
							if (!extensible)
							{
								field = fields.getFieldInfo(i);
								// In a non-extensible type, an unmatched name beside an optional
								// or defaulted field is an unknown field. Beside a mandatory
								// field, the mandatory field is reported missing.
								if (field.isOptional() || field.hasDefault())
								{
									throw new DecoderException(ExceptionDescriptor._unknown_field,
													null, null);
								}
								String fieldMsg =
									new StringBuffer ().append("field '").
										append(field.getFieldName ()).append("'").toString();
								throw new DecoderException(ExceptionDescriptor._field_omit,
										fieldMsg);
							}
							else
							{
								// check any missed optional fields
								if( i < insertionPoint)
								{
									// Before the insertion point, fields passed over up to
									// insertionPoint-1 must all be optional or defaulted. The
									// element is then skipped as an extension.
									while( i < insertionPoint - 1 )
									{
										field = fields.getFieldInfo(i);
										if( !field.isOptional() &&
										    !field.hasDefault())
										{
											throw new DecoderException(ExceptionDescriptor._xml_unknown_field, 
																		null, item);
										}
										i++;
									}
								}
								else if( i > insertionPoint )
								{
									throw new DecoderException(ExceptionDescriptor._xml_unknown_field, 
																null, item);
								}
							}
							skipContents (coder, source, stream, set);
							continue;
						}
						i = ndx;
					}
					// look up the field to decode
					field = fields.getFieldInfo(i++);
					if( field.isRemoved())
					{
						String fieldMsg =
							new StringBuffer ().append("field '").
								append(field.getFieldName ()).append("'").toString();
						DecoderException dse =
							new DecoderException(ExceptionDescriptor._ber_field_removed,
									null);
						dse.appendToContextTrace(fieldMsg);
						throw dse;
					}
					// get the field id to know where to put the data
					ndx = field.getFieldId();	
					AbstractData fieldValue = set.createInstance(ndx);
					if (coder.tracingEnabled())
					{
						coder.trace (new XerTraceField(field.getFieldName()));
					}
					// The decoder may return a different instance, so its result is what gets
					// stored.
					fieldValue = coder.decodeValue(fieldValue, field.getTypeInfo(),
							source, field, -1, item, true );
					set.setComponent(fieldValue, ndx);
				}
			}
			
			// ensure any optional or defaulted fields in the last (not stored) group have not gone missing
			boolean groupAssigned;
			// If decoding stopped inside an extension group, every remaining field of that group
			// must be optional or defaulted.
			if( extensible && i > 0 && i < last )
			{
				groupAssigned = fields.getFieldInfo(i-1).isGroup();
				field = fields.getFieldInfo(i);
				if( field.isGrouped() && field.isGroup( groupAssigned) )
				{
					while(true)
					{
						if( !field.isOptional() &&
								!field.hasDefault())
						{
							String fieldMsg =
								new StringBuffer ().append("field '").
									append(field.getFieldName ()).append("'").toString();
							throw new DecoderException( ExceptionDescriptor._ber_mandatory_field_in_group,
									fieldMsg);
						}
						i++;
						if( i < last && (field = fields.getFieldInfo(i)).isGroup( groupAssigned))
						{
							continue;
						}
						break;
					}
				}
			}
	
			/*
			 * Since the main loop doesn't check for optionality and presence of
			 * all defaulted fields, it must be done here.
			 */
			for (; i < last; i++)
			{
				field = fields.getFieldInfo(i);
				if (!field.isOptional()
					&& !field.hasDefault()
					&& !field.isExtension())
				{
					String fieldMsg =
						new StringBuffer ().append("field '").
							append(field.getFieldName ()).append("'").toString();
					throw new DecoderException(ExceptionDescriptor._field_omit,
												fieldMsg);
				}
			}
	
			// Pairs with openScope above.
			if (info.isScope())
			{
				coder.closeScope(info);
			}
			return data;
		} 
		catch (MetadataException me)
		{
			throw DecoderException.wrapException(me);
		}
	}
}
