package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Choice;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.ChoiceInfo;
import com.obvivia.metadata.FieldInfo;
import com.obvivia.metadata.Fields;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * PER encoding and decoding for CHOICE types.
 */
class PerChoice extends PerCoderPrimitive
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
		// Layout: an extension bit if the type is extensible, then the alternative index, then the
		// value. Root alternatives use a constrained number in 0..rootCount-1. Extension
		// alternatives use a normally small number, and their value is wrapped with its own
		// length.
		int	numWritten	= 0;

		try
		{
			ChoiceInfo	choiceInfo = (ChoiceInfo) typeInfo;
			Choice	choice	= (Choice) val;
			Fields	fields	= choiceInfo.getFields();
			int	numKnown = fields.count();
			int	rootCount = numKnown;

			// get the index of what's been chosen
			int	val2choose	= choice.getChosenFlag();
			AbstractData	chosen	= choice.getChosenValue();
			boolean	extensible = choiceInfo.isExtensible();
			boolean	unknown	= false;

			// The chosen flag is 1-based. Flags beyond the known fields are accepted only for
			// extensible types, and they go to encodeUnknownSelection.
			if (val2choose < 1 || (!extensible && val2choose > numKnown))
			{
				throw new EncoderException(ExceptionDescriptor._bad_choice, null,
					val2choose);
			}

			if (extensible)
			{
				// Known extensions follow the root in the field list. With 5 fields and 2 known
				// extensions, rootCount is 3, so flags 4 and 5 set the extension bit.
				rootCount = numKnown - choiceInfo.numberOfKnownExtensions();
				unknown = val2choose > rootCount;

				// write a single bit to indicate if this selection is in the root
				out.writeBit(unknown);
				++numWritten;
			}

			if (val2choose > numKnown)
			{
				// call the hook only for non-relay coders.
				// relay version will intercept the logic needed to ensure
				// proper relay delivery of the protocol data.
				numWritten += encodeUnknownSelection(coder, choice,
					val2choose, rootCount, out);
			}
			else
			{
				// Field lookup is 0-based, hence the -1.
				FieldInfo	fieldInfo = fields.getFieldInfo(val2choose - 1);

				if (fieldInfo.isRemoved())
				{
					throw new EncoderException(ExceptionDescriptor._bad_choice, null,
						val2choose);
				}

				TypeInfo	fieldType = fieldInfo.getTypeInfo();

				// A root flag is encoded as flag - 1. An extension flag is encoded relative to the
				// root: flag 4 with rootCount 3 encodes 0.
				if (!unknown)
				{
					// constrained whole number encoding of choice value
					numWritten += coder.encodeConstrainedWholeNumber(
						val2choose - 1, 0, rootCount - 1, out);
					if (coder.tracingEnabled())
						trace(coder, val2choose - 1, extensible, false);

					// encode the chosen value
					numWritten += coder.encodeType(chosen, fieldType, fieldInfo,
						val2choose, out);
				}
				else
				{
					// normally small coded choice value for extension
					numWritten += coder.encodeNormallySmallNumber(
						val2choose - rootCount - 1, out);
					if (coder.tracingEnabled())
						trace(coder, val2choose - rootCount - 1, extensible, true);

					// wrap the remainder in a stream for length determinant(s)
					FragmentedOutputStream	ostream = new FragmentedOutputStream(coder, out);

					try
					{
						// The count from this call is not added; the bit total comes from
						// completeWrappedEncoding instead.
						coder.encodeType(chosen, fieldType, fieldInfo,
							val2choose, ostream);

						numWritten += coder.completeWrappedEncoding(ostream,
							fieldType, fieldInfo, val2choose);
					}
					finally
					{
						// Closed in finally so that the wrapper is released even when encoding
						// fails.
						ostream.close();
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
	 * By default, an alternative beyond the known fields cannot be encoded; only an override can
	 * emit one.
	 */
	int encodeUnknownSelection(PerCoder coder, Choice choice,
		int val2choose, int rootCount, OutputBitStream out)
		throws EncoderException, IOException
	{
		throw new EncoderException(ExceptionDescriptor._relay_error, null,
			"relay-safe encoding has not been enabled");
	}

	/**
	 * decode method
	 */
	AbstractData decode(PerCoder coder, InputBitStream in, AbstractData cType,
		TypeInfo typeInfo) throws DecoderException
	{
		try
		{
			ChoiceInfo	choiceInfo = (ChoiceInfo) typeInfo;
			Choice	choice	= (Choice) cType;
			Fields	fields	= choiceInfo.getFields();
			// Decoding counts fields for the coder's project, while encoding uses the plain field
			// count.
			int	numKnown = fields.count(coder.getProject());
			int	rootCount = numKnown;

			// get the flag indicating if we have an unknown choice
			boolean	unknown = false;
			boolean	extensible = choiceInfo.isExtensible();

			if (typeInfo.isScope())
			{
				// Paired with closeScope after the try block.
				coder.openScope(typeInfo);
			}

			if (extensible)
			{
				rootCount = numKnown - choiceInfo.numberOfKnownExtensions();
				unknown = in.readBit();
			}

			// get the integer val that indicates which alt was chosen
			int	val2choose = 0;

			if (!unknown)
			{
				val2choose = 1 + (int) coder.decodeConstrainedWholeNumber(in, 0,
						rootCount - 1);
			}
			else
			{
				// The extension index counts from just past the root: rootCount 3 with a decoded 0
				// gives flag 4.
				val2choose = rootCount + 1 +
					(int) coder.decodeNormallySmallNumber(in);
			}
			if (coder.tracingEnabled())
				trace(coder, unknown ? val2choose - rootCount - 1 : val2choose - 1, extensible,
					unknown);

			if (val2choose < 1)
			{
				throw new DecoderException(ExceptionDescriptor._bad_choice, null,
					val2choose);
			}

			// An extension unknown to this type is recorded by its flag alone, with a null value,
			// and its octets are skipped.
			if (unknown && val2choose > numKnown)
			{
				choice.setChosenFlag(val2choose);
				choice.setChosenValue(null);
				decodeUnknownSelection(coder, in, choice);
			}
			else
			{
				// A root index past rootCount is rejected before it is used to index the field
				// list.
				if (!unknown && val2choose > rootCount)
				{
					throw new DecoderException(ExceptionDescriptor._bad_choice, null,
						val2choose);
				}

				FieldInfo	fieldInfo = fields.getFieldInfo(val2choose - 1);

				if (fieldInfo.isRemoved())
				{
					throw new DecoderException(ExceptionDescriptor._per_field_removed, null,
						fieldInfo.getFieldName());
				}

				TypeInfo	fieldType = fieldInfo.getTypeInfo(coder.getProject());

				// create the selection
				AbstractData	chosen	= choice.createInstance(val2choose);
				AbstractData	result = null;

				if (!unknown)
				{
					result = coder.decodeType(in, chosen, fieldType, fieldInfo,
							val2choose);
				}
				else
				{
					FragmentedInputStream	istream = new FragmentedInputStream(coder, in);

					try
					{
						result = coder.decodeType(istream, chosen, fieldType, fieldInfo,
							val2choose);
						// Runs before close and before the choice is updated, so a failure here
						// leaves the choice unchanged.
						coder.completeWrappedEncoding(istream, fieldType, fieldInfo,
							val2choose);
					}
					finally
					{
						istream.close();
					}
				}

				choice.setChosenFlag(val2choose);
				choice.setChosenValue(result);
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
	 * By default, the fragmented octets of an unknown alternative are consumed and discarded.
	 */
	void decodeUnknownSelection(PerCoder coder, InputBitStream in, Choice choice)
		throws DecoderException
	{
		PerByteArray.skipByteArray(in, coder, true);
	}

	/**
	 * Traces the index of the alternative, in the root or among the extensions, as it is coded
	 * (not encoded when the root has one alternative).
	 */
	private static void trace(PerCoder coder, int index, boolean extensible, boolean extension)
	{
		coder.trace(new PerTraceChoice(index, extensible, extension, coder.numberWidth() > 0));
	}

	//~~ Static fields----------------------------------------------------------

	static PerCoderPrimitive c_primitive = new PerChoice();
}
