package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractCollection;
import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.RelaySafe;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.CollectionInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.MetadataException;
import com.obvivia.metadata.SetInfo;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * PER encoding and decoding for SEQUENCE and SET types (X.691 clauses 19 and 21). A SET is coded
 * as a SEQUENCE whose root components come in the canonical order of their tags, and whose
 * extension additions come in the order of its field list.
 * <p>
 * Layout: an extension bit if the type is extensible, set when an extension addition is present;
 * a bit map with one bit for each OPTIONAL or DEFAULT root component; the present root components
 * in order. When the extension bit is set, a normally small length counts the extension additions
 * of the type, a bit map tells which are present, and each present one follows as an open type:
 * wrapped in its own length determinant(s). An extension addition group is one addition, coded
 * inside its wrapping as a SEQUENCE of the group's components.
 * <p>
 * A relay-safe value (RelaySafeSequence, RelaySafeSet) keeps the additions that its type does not
 * know as unknown extensions, each in its place (an absent one as null), and the coder that
 * decoded it sends them again after the known ones.
 */
final class PerSequence extends PerCoderPrimitive
{
	static PerCoderPrimitive getInstance()
	{
		return c_primitive;
	}

	//~~ Methods----------------------------------------------------------------

	/**
	 * encode method
	 */
	int encode(PerCoder coder, AbstractData val, TypeInfo typeInfo,
		OutputBitStream out) throws EncoderException
	{
		int	numWritten = 0;

		try
		{
			AbstractCollection	value = (AbstractCollection) val;
			CollectionInfo	info = (CollectionInfo) typeInfo;
			Fields	fields = info.getFields();
			int	count = fields.count();
			int[]	additions = additions(fields, count);
			int	numAdditions = additions.length / 2;
			boolean[]	present = new boolean[numAdditions];
			boolean	anyPresent = false;

			for (int k = 0; k < numAdditions; k++)
			{
				present[k] = additionIsPresent(value, fields, additions[2 * k],
					additions[2 * k + 1]);
				anyPresent |= present[k];
			}

			// The unknown extensions of a relay-safe value follow the known additions, an
			// absent one held as null.
			RelaySafe	relaySafe = (val instanceof RelaySafe) ? (RelaySafe) val : null;
			int	numUnknown = (relaySafe == null) ? 0 : relaySafe.numberOfUnknownExtensions();

			for (int k = 0; k < numUnknown; k++)
			{
				if (relaySafe.getUnknownExtension(k) != null)
				{
					coder.checkRelayID(relaySafe.getRelayID(), "extension");
					anyPresent = true;
				}
			}

			if (info.isExtensible())
			{
				out.writeBit(anyPresent);
				++numWritten;
			}
			if (coder.tracingEnabled())
			{
				coder.trace(new PerTraceCollection(info.isExtensible(), anyPresent));
			}

			numWritten += encodeComponents(coder, value, fields, rootMembers(info, fields, count),
				out);

			if (anyPresent)
			{
				numWritten += coder.encodeNormallySmallLength(numAdditions + numUnknown, out);
				for (int k = 0; k < numAdditions; k++)
				{
					out.writeBit(present[k]);
				}
				for (int k = 0; k < numUnknown; k++)
				{
					out.writeBit(relaySafe.getUnknownExtension(k) != null);
				}
				numWritten += numAdditions + numUnknown;

				for (int k = 0; k < numAdditions; k++)
				{
					if (present[k])
					{
						numWritten += encodeAddition(coder, value, fields, additions[2 * k],
							additions[2 * k + 1], out);
					}
				}
				for (int k = 0; k < numUnknown; k++)
				{
					byte[]	extension = relaySafe.getUnknownExtension(k);

					if (extension != null)
					{
						numWritten += PerByteArray.encodeByteArray(extension, coder, out, true);
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}

		return numWritten;
	}

	/**
	 * Writes the bit map of the OPTIONAL and DEFAULT members, then the present members. A member
	 * equal to its default value is left out.
	 */
	private int encodeComponents(PerCoder coder, AbstractCollection value, Fields fields,
		int[] members, OutputBitStream out) throws EncoderException, MetadataException, IOException
	{
		int	numWritten = 0;
		boolean[]	present = new boolean[members.length];

		for (int i = 0; i < members.length; i++)
		{
			FieldInfo	fieldInfo = fields.getFieldInfo(members[i]);

			present[i] = isPresent(value, fieldInfo);
			if (fieldInfo.isOptional() || fieldInfo.hasDefault())
			{
				out.writeBit(present[i]);
				++numWritten;
			}
			else if (!present[i])
			{
				throw new EncoderException(fieldInfo.isRemoved() ?
					ExceptionDescriptor._per_field_removed : ExceptionDescriptor._mandatory_field,
					null, fieldInfo.getFieldName());
			}
		}
		if (coder.tracingEnabled())
		{
			traceComponents(coder, present);
		}

		for (int i = 0; i < members.length; i++)
		{
			if (present[i])
			{
				FieldInfo	fieldInfo = fields.getFieldInfo(members[i]);

				numWritten += coder.encodeType(value.getComponent(fieldInfo.getFieldId()),
					fieldInfo.getTypeInfo(), fieldInfo, -1, out);
			}
		}
		return numWritten;
	}

	/**
	 * Writes one extension addition, a lone component or a group, as an open type: the encoding
	 * is completed to whole octets and sent with its length determinant(s).
	 */
	private int encodeAddition(PerCoder coder, AbstractCollection value, Fields fields,
		int start, int end, OutputBitStream out) throws EncoderException, MetadataException, IOException
	{
		FieldInfo	fieldInfo = fields.getFieldInfo(start);
		TypeInfo	fieldType = fieldInfo.getTypeInfo();
		FragmentedOutputStream	ostream = new FragmentedOutputStream(coder, out);

		try
		{
			// The count from the inner encoding is not added; completeWrappedEncoding gives the
			// bits written to the outer stream.
			if (fieldInfo.isGrouped())
			{
				encodeComponents(coder, value, fields, range(start, end), ostream);
			}
			else
			{
				coder.encodeType(value.getComponent(fieldInfo.getFieldId()), fieldType,
					fieldInfo, -1, ostream);
			}
			return coder.completeWrappedEncoding(ostream, fieldType, fieldInfo, -1);
		}
		finally
		{
			ostream.close();
		}
	}

	/**
	 * A component is present when it is set, not removed, and not equal to its default value.
	 */
	private boolean isPresent(AbstractCollection value, FieldInfo fieldInfo)
	{
		int	id = fieldInfo.getFieldId();

		if (fieldInfo.isRemoved() || !value.componentIsPresent(id))
		{
			return false;
		}
		return !(fieldInfo.hasDefault() &&
			fieldInfo.getDefaultValue().abstractEqualTo(value.getComponent(id)));
	}

	/**
	 * An extension addition is present when one of its components is.
	 */
	private boolean additionIsPresent(AbstractCollection value, Fields fields, int start, int end)
		throws MetadataException
	{
		for (int i = start; i < end; i++)
		{
			if (isPresent(value, fields.getFieldInfo(i)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * decode method
	 */
	AbstractData decode(PerCoder coder, InputBitStream in, AbstractData cType,
		TypeInfo typeInfo) throws DecoderException
	{
		try
		{
			AbstractCollection	value = (AbstractCollection) cType;
			CollectionInfo	info = (CollectionInfo) typeInfo;
			Fields	fields = info.getFields();
			int	count = fields.count();
			int[]	additions = additions(fields, count);
			int	numAdditions = additions.length / 2;
			boolean	extended = false;

			if (typeInfo.isScope())
			{
				// Paired with closeScope after the try block.
				coder.openScope(typeInfo);
			}

			if (info.isExtensible())
			{
				extended = in.readBit();
			}
			if (coder.tracingEnabled())
			{
				coder.trace(new PerTraceCollection(info.isExtensible(), extended));
			}

			decodeComponents(coder, in, value, fields, rootMembers(info, fields, count));

			// Additions the encoding leaves out, or that a sender without extensions never
			// knew, are absent.
			for (int k = 0; k < numAdditions; k++)
			{
				for (int i = additions[2 * k]; i < additions[2 * k + 1]; i++)
				{
					value.setComponentAbsent(fields.getFieldInfo(i).getFieldId());
				}
			}

			if (extended)
			{
				int	numEncoded = coder.decodeNormallySmallLength(in);

				if (coder.moreFragments())
				{
					throw new DecoderException(ExceptionDescriptor._inval_enc, null,
						"unexpected fragmentation");
				}

				boolean[]	present = new boolean[numEncoded];

				for (int k = 0; k < numEncoded; k++)
				{
					present[k] = in.readBit();
				}

				for (int k = 0; k < numEncoded; k++)
				{
					// A relay-safe value keeps the additions it does not know, in their
					// places, with this coder as its relay ID.
					if (k >= numAdditions && cType instanceof RelaySafe)
					{
						((RelaySafe) cType).addUnknownExtension(present[k] ?
							PerByteArray.decodeByteArray(in, coder, true) : null);
						((RelaySafe) cType).setRelayID(coder.toString());
						continue;
					}
					if (!present[k])
					{
						continue;
					}
					// Additions beyond the ones this type knows, and removed ones, are skipped
					// whole.
					if (k >= numAdditions || fields.getFieldInfo(additions[2 * k]).isRemoved())
					{
						PerByteArray.skipByteArray(in, coder, true);
					}
					else
					{
						decodeAddition(coder, in, value, fields, additions[2 * k],
							additions[2 * k + 1]);
					}
				}
			}
		}
		catch (Exception ex)
		{
			throw DecoderException.wrapException(ex);
		}

		if (typeInfo.isScope())
		{
			coder.closeScope(typeInfo);
		}

		return cType;
	}

	/**
	 * Reads the bit map of the OPTIONAL and DEFAULT members, then the present members. An absent
	 * member is cleared, so decoding into a used value leaves nothing of the old one.
	 */
	private void decodeComponents(PerCoder coder, InputBitStream in, AbstractCollection value,
		Fields fields, int[] members) throws DecoderException, MetadataException, IOException
	{
		boolean[]	present = new boolean[members.length];

		for (int i = 0; i < members.length; i++)
		{
			FieldInfo	fieldInfo = fields.getFieldInfo(members[i]);

			present[i] = !(fieldInfo.isOptional() || fieldInfo.hasDefault()) || in.readBit();
		}
		if (coder.tracingEnabled())
		{
			traceComponents(coder, present);
		}

		for (int i = 0; i < members.length; i++)
		{
			FieldInfo	fieldInfo = fields.getFieldInfo(members[i]);
			int	id = fieldInfo.getFieldId();

			if (!present[i])
			{
				value.setComponentAbsent(id);
				continue;
			}
			if (fieldInfo.isRemoved())
			{
				throw new DecoderException(ExceptionDescriptor._per_field_removed, null,
					fieldInfo.getFieldName());
			}
			value.setComponent(coder.decodeType(in, value.createInstance(id),
				fieldInfo.getTypeInfo(), fieldInfo, -1), id);
		}
	}

	/**
	 * Traces the number of components present, which the bit map tells and no count encodes.
	 */
	private static void traceComponents(PerCoder coder, boolean[] present)
	{
		int	count = 0;

		for (int i = 0; i < present.length; i++)
		{
			if (present[i])
			{
				++count;
			}
		}
		coder.trace(new PerTraceComponents(count));
	}

	/**
	 * Reads one known extension addition from its open type wrapping.
	 */
	private void decodeAddition(PerCoder coder, InputBitStream in, AbstractCollection value,
		Fields fields, int start, int end) throws DecoderException, MetadataException, IOException
	{
		FieldInfo	fieldInfo = fields.getFieldInfo(start);
		TypeInfo	fieldType = fieldInfo.getTypeInfo();
		FragmentedInputStream	istream = new FragmentedInputStream(coder, in);

		try
		{
			if (fieldInfo.isGrouped())
			{
				decodeComponents(coder, istream, value, fields, range(start, end));
			}
			else
			{
				int	id = fieldInfo.getFieldId();

				value.setComponent(coder.decodeType(istream, value.createInstance(id),
					fieldType, fieldInfo, -1), id);
			}
			coder.completeWrappedEncoding(istream, fieldType, fieldInfo, -1);
		}
		finally
		{
			istream.close();
		}
	}

	/**
	 * Positions in the field list of the root components, the ones that are not extensions. A
	 * second root part after the extension additions is included. The root components of a SET
	 * are put in the canonical order of tags (X.680 8.6): universal, application,
	 * context-specific and private class, each by number; an untagged CHOICE counts with the
	 * smallest tag of its root alternatives.
	 */
	private int[] rootMembers(CollectionInfo info, Fields fields, int count) throws MetadataException
	{
		int	numRoot = 0;

		for (int i = 0; i < count; i++)
		{
			if (!fields.getFieldInfo(i).isExtension())
			{
				++numRoot;
			}
		}

		int[]	members = new int[numRoot];

		for (int i = 0, j = 0; i < count; i++)
		{
			if (!fields.getFieldInfo(i).isExtension())
			{
				members[j++] = i;
			}
		}

		if (info instanceof SetInfo)
		{
			int[]	keys = new int[numRoot];

			for (int i = 0; i < numRoot; i++)
			{
				keys[i] = smallestTag(fields.getFieldInfo(members[i]).getTypeInfo());
			}
			// Insertion sort, which keeps fields of equal tags in their order.
			for (int i = 1; i < numRoot; i++)
			{
				int	key = keys[i];
				int	member = members[i];
				int	j = i - 1;

				for (; j >= 0 && keys[j] > key; j--)
				{
					keys[j + 1] = keys[j];
					members[j + 1] = members[j];
				}
				keys[j + 1] = key;
				members[j + 1] = member;
			}
		}
		return members;
	}

	/**
	 * The outermost tag of a type as an unsigned number whose top two bits are its class, so that
	 * numbers sort in the canonical order; for an untagged CHOICE the smallest of its root
	 * alternatives.
	 */
	private int smallestTag(TypeInfo type) throws MetadataException
	{
		Tags	tags = type.getTags();

		if (tags != null && tags.count() > 0)
		{
			return tags.getTag(0) & 0xFFFF;
		}

		int	smallest = Integer.MAX_VALUE;

		if (type instanceof ChoiceInfo)
		{
			ChoiceInfo	choice = (ChoiceInfo) type;
			Fields	alternatives = choice.getFields();
			int	numRoot = alternatives.count() - choice.numberOfKnownExtensions();

			for (int i = 0; i < numRoot; i++)
			{
				smallest = Math.min(smallest,
					smallestTag(alternatives.getFieldInfo(i).getTypeInfo()));
			}
		}
		return smallest;
	}

	/**
	 * The extension additions as pairs of field-list positions, start inclusive and end
	 * exclusive. A lone extension component spans one position; the components of a group
	 * share the group flag that tells a group from its neighbour.
	 */
	private int[] additions(Fields fields, int count) throws MetadataException
	{
		int[]	bounds = new int[2 * count];
		int	num = 0;

		for (int i = 0; i < count; )
		{
			FieldInfo	fieldInfo = fields.getFieldInfo(i);

			if (!fieldInfo.isExtension())
			{
				++i;
				continue;
			}

			int	end = i + 1;

			if (fieldInfo.isGrouped())
			{
				boolean	group = fieldInfo.isGroup();

				while (end < count)
				{
					FieldInfo	next = fields.getFieldInfo(end);

					if (!next.isExtension() || !next.isGrouped() || !next.isGroup(group))
					{
						break;
					}
					++end;
				}
			}
			bounds[num++] = i;
			bounds[num++] = end;
			i = end;
		}

		int[]	result = new int[num];

		System.arraycopy(bounds, 0, result, 0, num);
		return result;
	}

	/**
	 * The positions start to end - 1.
	 */
	private int[] range(int start, int end)
	{
		int[]	members = new int[end - start];

		for (int i = start; i < end; i++)
		{
			members[i - start] = i;
		}
		return members;
	}

	//~~ Static fields----------------------------------------------------------

	static PerCoderPrimitive c_primitive = new PerSequence();
}
