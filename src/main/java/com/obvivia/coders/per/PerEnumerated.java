/*
 * Encodes an ENUMERATED value as its position in the type's enumeration list rather than as its
 * numeric value. Extensible types first write one bit that tells whether the position falls in the
 * root or among the extensions. A root position is then coded as a constrained whole number in
 * 0..rootCount-1, and an extension position as a normally small number counted from rootCount.
 * Decoding reverses these steps and looks the enumerator up again from its position. Unknown
 * enumerators go through two overridable hooks: on encode the hook throws a relay error, and on
 * decode it returns the value's unknown enumerator.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.Enumerated;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.EnumeratedInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * PER encoding and decoding support for ENUMERATED types.
 */
class PerEnumerated extends PerCoderPrimitive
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
			MemberList	enums	= null;
			EnumeratedInfo	enumInfo = (EnumeratedInfo) typeInfo;
			Enumerated	cTypeVal = (Enumerated) val;

			enums = enumInfo.getEnumerationList();

			int	value	= -1;
			boolean	extensible = enumInfo.isExtensible();
			int	rootCount = 0;
			boolean	unknown = false;

			int	enumCount = enums.count();

			// For an unknown enumerator the position comes from the hook, and the base hook always
			// throws.
			if (cTypeVal.isUnknownEnumerator())
			{
				// default the index value to the index of the unknown value
				value = mapUnknownEnumeratorToIndex(coder, cTypeVal);

				if (value < 0)
				{
					throw new EncoderException(ExceptionDescriptor._not_enumerated, null,
						"index = " + value);
				}
			}
			else
			{
				// look up the index of the enumeration matching the value
				long	longVal	= cTypeVal.longValue();

				// getIndex returns the position in the list, not the enumerator's value; a value
				// that is not listed gives a negative result.
				value = enums.getIndex(longVal);

				if (value < 0)
				{
					throw new EncoderException(ExceptionDescriptor._not_enumerated, null,
						"value = " + longVal);
				}
			}

			rootCount = enumCount;

			if (extensible)
			{
				// adjust the count value
				rootCount = enumCount - enumInfo.extensionsCount();
				// Positions from rootCount upward are extensions. For example, 5 enumerators with
				// 2 extensions give rootCount 3, so position 4 is sent as the normally small
				// number 1.
				unknown = value >= rootCount;

				// write a single bit to indicate if this selection is in the root
				out.writeBit(unknown);
				++numWritten;
			}

			if (unknown)
			{
				numWritten += coder.encodeNormallySmallNumber(value - rootCount, out);
			}
			else
			{
				// constrained whole number encoding of enumeration index
				numWritten += coder.encodeConstrainedWholeNumber(value, 0, rootCount - 1, out);
			}
			// Tracing happens after the number is coded, so the coder's number width describes the
			// field that was just written.
			if (coder.tracingEnabled())
				trace(coder, extensible, unknown, enums, value);
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}

		return numWritten;
	}

	int mapUnknownEnumeratorToIndex(PerCoder coder, Enumerated cTypeVal)
		throws EncoderException
	{
		throw new EncoderException(ExceptionDescriptor._relay_error, null,
			"relay-safe encoding has not been enabled");
	}

	/**
	 * decode method
	 */
	AbstractData decode(PerCoder coder, InputBitStream in, AbstractData val,
		TypeInfo typeInfo) throws DecoderException
	{
		try
		{
			MemberList	enums	= null;
			EnumeratedInfo	enumInfo = (EnumeratedInfo) typeInfo;
			Enumerated	cTypeVal = (Enumerated) val;
			enums = enumInfo.getEnumerationList();

			// decode the value/index
			int	index = 0;
			boolean	unknown = false;
			int	numCoded = enums.count();

			int	rootCount = numCoded;
			boolean	extensible = enumInfo.isExtensible();

			if (extensible)
			{
				unknown = in.readBit();
				rootCount = numCoded - enumInfo.extensionsCount();
			}

			if (unknown)
			{
				// normally small encoding of extended enumeration index
				index = (int) coder.decodeNormallySmallNumber(in);
				// The extension offset is added back. For example, rootCount 3 and a decoded 1
				// give position 4.
				index += rootCount;
			}
			else
			{
				index = (int) coder.decodeConstrainedWholeNumber(in, 0, rootCount - 1);
			}

			// The long result is narrowed to int, so a value outside the int range can come out
			// negative, and it is rejected here.
			if (index < 0)
			{
				throw new DecoderException(ExceptionDescriptor._not_enumerated, null,
					"index = " + index);
			}

			if (unknown)
			{
				// An extension position inside the known list maps to a real enumerator; a
				// position past the list has no known enumerator and goes to the hook.
				if (index < numCoded)
				{
					cTypeVal = cTypeVal.lookupValue(enums.getValue(index));
				}
				else
				{
					cTypeVal = mapIndexToUnknownEnumerator(coder, cTypeVal, index);
				}
			}
			else
			{
				// The bit field for a constrained number can hold more than the range. For
				// example, rootCount 3 uses two bits, so 3 can be decoded and must be rejected.
				if (index >= rootCount)
				{
					throw new DecoderException(ExceptionDescriptor._not_enumerated, null,
						"index = " + index);
				}

				cTypeVal = cTypeVal.lookupValue(enums.getValue(index));
			}

			if (coder.tracingEnabled())
				trace(coder, extensible, unknown, enums, index);
			// The result is the looked-up object, which may not be the object that was passed in.
			return cTypeVal;
		}
		catch (Exception ex)
		{
			throw DecoderException.wrapException(ex);
		}
	}

	Enumerated mapIndexToUnknownEnumerator(PerCoder coder, Enumerated cTypeVal,int index)
	{
		// Extension positions beyond the known list all map to the value's single unknown
		// enumerator, so the position itself is dropped.
		return cTypeVal.getUnknownEnumerator();
	}

	/**
	 * Traces the width of the index just coded and the enumerator (its index when unknown).
	 */
	private static void trace(PerCoder coder, boolean extensible, boolean extension,
		MemberList enums, int index)
	{
		coder.trace(new PerTracePrimitive(coder.numberWidth(), 0, extensible, extension,
			coder.numberLengthEncoded()));
		// A position inside the list is traced by member name; any other position is traced as the
		// raw number.
		coder.trace(index < enums.count()
			? new PerTraceContents(enums.getMemberName(enums.getValue(index)))
			: new PerTraceContents(index));
	}

	//~~ Static fields----------------------------------------------------------

	static PerCoderPrimitive c_primitive = new PerEnumerated();
}
