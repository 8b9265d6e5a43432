package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.KMCStringInfo;
import com.obvivia.metadata.PAInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Provides the Per encoding/decoding methods for PER restricted character 
 * string types that specify the <b>FROM</b> clause.
 */

class PerRestrictedString extends PerBoundedVector
{
	//------------------------------------------------------------------------
	// singleton
	//------------------------------------------------------------------------
	static PerCoderPrimitive getInstance ()
		{return c_primitive;}
	
	//------------------------------------------------------------------------
	//                        ENCODING PROCEDURES
	//------------------------------------------------------------------------
	/**
	 * Encodes an ASN.1 restricted string.
	 */
	final int encode (
		PerCoder coder,
		AbstractData value,
		TypeInfo type,
		OutputBitStream bstream) throws EncoderException
	{
		// Running total of bits written, including alignment padding and length determinants,
		// returned to the caller.
		int result = 0;
		try
		{
			AbstractString astring = (AbstractString)value;
			KMCStringInfo kmcInfo = (KMCStringInfo)type;
			int stringSize = astring.getSize();
			boolean typeIsExtensible = typeIsExtensible(kmcInfo);
			// Despite its name, this is true only when the type is extensible and the size falls
			// outside the extension root; that bit is written first, and the length is then
			// encoded without bounds.
			boolean valueIsInExtRoot = typeIsExtensible 
				&& !valueIsInExtensionRoot(stringSize, kmcInfo);
			
			// If value is an extension addition, then select the maximal PA
			// in the extension addition.
			      
			PAInfo pInfo = PerKMCStrUtil.selectPAInfo(coder, astring, kmcInfo, valueIsInExtRoot);
			
			int charLength = PerKMCStrUtil.computeCharWidth(pInfo, coder.isAligned());

			int fragmentSizeLimit = 0;// default if no length constraint
			int numberOfBitsPerChar = 0, startIndex = 0;
			int length = 0, encodeptr = 0;
			int remainingLength = 1;
			boolean moreFragments = true;
			int lowerBound = 0;
			int upperBound = 0;
			boolean hasLowerBound = false;
			boolean hasUpperBound = false;
			boolean shouldAlign = true;

			if (typeIsExtensible)
			{
				bstream.writeBit(valueIsInExtRoot);
				++result;
			}

			if (valueIsInExtRoot)
				result += coder.encodeLengthDeterminant(stringSize,bstream);
			else
			{
				if (kmcInfo.isBounded()) 
				{
				      // verify that length satisfies a bound (if any)
	                   
					Bounds bounds = kmcInfo.getBounds();
	
					if (bounds.hasLowerBound()) 
					{
						lowerBound = (int) bounds.getLowerBound();
						hasLowerBound = true;
						if (stringSize < lowerBound)
							throw new EncoderException(
							    ExceptionDescriptor._sizeConstraint,null, "length = "+stringSize);
					}
					if (bounds.hasUpperBound()) 
					{
						upperBound = (int) bounds.getUpperBound();
						hasUpperBound = true;
						if (stringSize > upperBound)
							throw new EncoderException(
							    ExceptionDescriptor._sizeConstraint, null, "length = "+stringSize);
					}
					// A constrained length determinant is used only when both bounds exist; with
					// one bound the size is still checked but the length is written unconstrained.
					if (!hasUpperBound || !hasLowerBound)
						result += coder.encodeLengthDeterminant(stringSize,bstream);
					else 
					{
						// Special case: try to make it easier for people with
						// fixed length messages.  If the length is less than
						// 64k, try to avoid the length byte(s) when possible,
					    // and try to eliminate the preamble when possible.
	                           
						if (upperBound < PerCoder.c64K) 
						{
							// Fixed size: the characters are left unaligned when they fit in 16
							// bits in total, e.g. SIZE(4) with 4-bit characters gives 16 bits and
							// no padding.
							if (upperBound == lowerBound) 
							{
								numberOfBitsPerChar = (upperBound
									* charLength);
	
								if (numberOfBitsPerChar <= 16) 
								{
									shouldAlign = false;
								}
							} 
							else 
							{
								// Variable size: the limit is strictly below 16, e.g. SIZE(1..3)
								// at 4 bits gives 12 bits and is unaligned, while SIZE(1..4) gives
								// 16 bits and is aligned.
								numberOfBitsPerChar = (upperBound
									* charLength);
	
								if (numberOfBitsPerChar < 16) 
								{
									shouldAlign = false;
								}
							}
						}
						result += coder.encodeLengthDeterminant(stringSize,
							lowerBound, upperBound, bstream);
					}
				} 
				else
				      result += coder.encodeLengthDeterminant(stringSize,bstream);
			}

			remainingLength = stringSize;
			moreFragments = coder.moreFragments();

			if (moreFragments) 
			{
				// more fragments
				length = coder.fragmentLength();
			}
			else
			   length = remainingLength;

			// An empty string, or zero-width characters, writes no padding.
			if (length > 0) 
			{
				if ((charLength > 0) && shouldAlign) 
				{
					// need to align
					result += coder.align(bstream);
				}
			}

			while (length > 0) 
			{
				// With zero-width characters, no character bits are written, but the counts still
				// advance.
				if (charLength > 0) 
					/* write the chars, possibly encoding them too */
					writeChars(astring,encodeptr,length,pInfo,charLength,bstream);
				
				remainingLength -= length;
				// Counts bits, not characters: 5 characters at 4 bits add 20.
				result += length * charLength;

				if ( !moreFragments ) 
				{
					break;
				}

				encodeptr += length;

				// After each fragment, the count still left is written as a fresh length
				// determinant, which may announce another fragment.
				result += coder.encodeLengthDeterminant(remainingLength,
					bstream);

				/* may need to (re)encode fragment length length determinant
				 * if more fragments have been turned on since last time
				 * length was encoded
				 */
				   
				moreFragments = coder.moreFragments();
				if (moreFragments) 
				{
					// more fragments
					length = coder.fragmentLength();
				}
				else
					length = remainingLength;
			}
			if (coder.tracingEnabled())
				trace(coder, astring, stringSize * charLength, typeIsExtensible, valueIsInExtRoot,
					valueIsInExtRoot || !hasUpperBound || !hasLowerBound || lowerBound != upperBound
					|| upperBound >= PerCoder.c64K);
			return result;
		}
		catch(Exception e)
		{
			// Also turns a ClassCastException from the casts above into an EncoderException.
			throw EncoderException.wrapException(e);
		}
	}
   
	/**
	* Writes the character portion of the per encoding. Each character is
	* written as charLength bits, either as its own value or as its index
	* in the permitted alphabet.
	*
	* @param astring     the restricted string being encoded 
	* @param index       starting character index
	* @param numchars    number of characters to be written
	* @param pInfo       the permitted alphabet constraint
	* @param charLength  the number of bits required to represent each character
	* @param bstream      the PER encoding bit stream where the encoded bits sequence 
	*                    is to be written.
	* 
	* @exception EncoderException
	* @exception java.io.IOException
	*/
   
	private void writeChars(AbstractString astring,int index, int numchars,
		PAInfo pInfo,int charLength,OutputBitStream bstream) 
		throws EncoderException,java.io.IOException
	{
		int val;
		boolean useIndexes = PerKMCStrUtil.useIndices(pInfo,charLength);

		for (int i = 0; i < numchars; i++) 
		{
			val = astring.getChar(index + i);

			if ( useIndexes ) 
			{
				try 
				{
					// An IndexOutOfBoundsException here means the character is not in the
					// permitted alphabet.
					val = pInfo.charToIndex(val);
				}
				catch (IndexOutOfBoundsException e) 
				{
					throw new EncoderException(ExceptionDescriptor._oPA_constraint,null,val);
				}
			}           
			bstream.writeBits(val, charLength);
		}
	}

	//------------------------------------------------------------------------
	//                       DECODING PROCEDURES
	// ------------------------------------------------------------------------

	/**
	 * Decodes an ASN.1 restricted string.
	 */
      
	AbstractData decode(
		PerCoder coder,
		InputBitStream bstream,
		AbstractData value,
		TypeInfo type) throws DecoderException
	{
		try 
		{
			AbstractString astring = (AbstractString)value;
			KMCStringInfo kmcInfo = (KMCStringInfo)type;
			
			boolean moreFragments;
			int fragmentSizeLimit = 0;// default if no length constraint
			int numberOfBitsPerChar = 0, startIndex = 0;
			int index = 0, numberOfCharsSkipped = 0;
			int length = 0, decodeptr = 0;
			int remainingLength = 1;
			int lowerBound = 0;
			int upperBound = 0;
			boolean hasLowerBound = false;
			boolean hasUpperBound = false;
			boolean typeIsExtensible = typeIsExtensible(kmcInfo);
			boolean shouldAlign = true;
			boolean valueIsInExtRoot = false;

			if (typeIsExtensible)
				valueIsInExtRoot =  bstream.readBit();

			// If value is an extension addition, then PAInfo
			// is to select the max PA.

			PAInfo pInfo = PerKMCStrUtil.selectPAInfo(coder, astring, kmcInfo, valueIsInExtRoot);
			int charLength = PerKMCStrUtil.computeCharWidth(pInfo, coder.isAligned());
                  
			// Outside the extension root, the bounds are ignored when reading the length.
			if (valueIsInExtRoot) 
				length = coder.decodeLengthDeterminant(bstream, -1);
		 
			else 
			{
	                  if (kmcInfo.isBounded()) 
				{
					Bounds bounds = kmcInfo.getBounds();
					if (bounds.hasLowerBound()) 
					{
						hasLowerBound = true;
						lowerBound = (int) bounds.getLowerBound();
					}
					if (bounds.hasUpperBound()) 
					{
						hasUpperBound = true;
						upperBound = (int) bounds.getUpperBound();
					}
												
					if (!hasUpperBound || !hasLowerBound)
						length = coder.decodeLengthDeterminant(bstream, -1);
					else 
					{
						// Special case: try to make it easier for people with
						// fixed length messages. If the length is less than
						// 64k, try to avoid the length byte(s) when possible,
						// and try to eliminate the preamble when it can be
						// eliminated.
	
						if (upperBound < PerCoder.c64K) 
						{
							if (upperBound == lowerBound) 
							{
								numberOfBitsPerChar = (upperBound
									* charLength);
	
								if (numberOfBitsPerChar <= 16) 
									shouldAlign = false;
								
							} 
							else 
							{
								numberOfBitsPerChar = (upperBound
									* charLength);
	
								if (numberOfBitsPerChar < 16) 
									shouldAlign = false;
								
							}
						}
	
						length = coder.decodeLengthDeterminant(bstream,
							lowerBound, upperBound);
					}
				} 
				else
					length = coder.decodeLengthDeterminant(bstream, -1);
								
	           }
                 
			remainingLength = length;

			// Queried after the length determinant has been read, so it reflects that determinant.
			moreFragments = coder.moreFragments();

			if (length > 0) 
				if ((charLength > 0) && shouldAlign) 
				{
					// align
		                        
					coder.align(bstream);
				}
                 
			// Now decode the data
                                              
			while (length > 0) 
			{
				/* check the upper bound against the total decoded so far */
			
				if (hasUpperBound)
				
					if (decodeptr + length > upperBound)
				
						throw new DecoderException(
							ExceptionDescriptor._sizeConstraint, null,
							"length = " + (decodeptr + length));
				// The upper bound is checked against the running total before the characters are
				// read, so an oversized fragmented value fails before the buffer grows.
				readChars(bstream, astring, decodeptr, length,pInfo, charLength);

				decodeptr += length;

				if ( !moreFragments ) 
					break;

				length = coder.decodeLengthDeterminant(bstream, length);

				moreFragments = coder.moreFragments();
			}
			// The lower bound can only be checked once every fragment has been read.
			if (hasLowerBound)
			
				if (decodeptr < lowerBound)
			
					throw new DecoderException(
						ExceptionDescriptor._sizeConstraint, null,
						"length = " + decodeptr);
			if (coder.tracingEnabled())
				trace(coder, astring, decodeptr * charLength, typeIsExtensible, valueIsInExtRoot,
					valueIsInExtRoot || !hasUpperBound || !hasLowerBound || lowerBound != upperBound
					|| upperBound >= PerCoder.c64K);
			return value;
		} 
		catch (Exception e) 
		{
			throw DecoderException.wrapException(e);
		}
	}

	void readChars(InputBitStream bstream,AbstractString astring,
		int index, int numchars,PAInfo pInfo,int charLength)
		throws DecoderException,java.io.IOException 
	{
		int val;
		// A value of 32-bit characters (UniversalString) is read into an int array, any other into
		// a char array; a string kind with neither storage fails here and is wrapped by decode.
		AbstractString32 ustring = (astring instanceof AbstractString32) ?
			(AbstractString32)astring : null;
		AbstractString16 bmstring = (ustring == null) ? (AbstractString16)astring : null;
		char[] chars = (ustring == null) ? bmstring.charArrayValue() : null;
		int[] ints = (ustring == null) ? null : ustring.intArrayValue();
		int strLen = 0;
		boolean useIndexes = PerKMCStrUtil.useIndices(pInfo,charLength);

		if (chars != null)
			strLen = chars.length;
		if (ints != null)
			strLen = ints.length;

		// The buffer grows to fit this fragment; only the first index characters are copied, since
		// the rest are overwritten below.
		if (index + numchars > strLen && ustring != null)
		{
			int[] newInts = new int[index + numchars];

			if ((ints != null) && (index > 0))
				System.arraycopy(ints, 0, newInts, 0, index);
			ints = newInts;
		}
		else if (index + numchars > strLen) 
		{
			char[] newChars = new char[index + numchars];

			/* copy the old characters into the new buffer */
			if ((chars != null) && (index > 0))
				System.arraycopy(chars, 0, newChars, 0, index);
			chars = newChars;
		}

		/* now read the characters */
	      
		for (int i = 0; i < numchars; i++) 
		{
			val = bstream.readBits(charLength);

			if (useIndexes) 
			{
				try 
				{
					val = pInfo.indexToChar(val);
				} 
				catch (IndexOutOfBoundsException e) 
				{
					throw new DecoderException(ExceptionDescriptor._oPA_constraint,null, "?? at position " + i);
				}
			} 
			else 
			{
				try 
				{
					// Without indices, the raw value is still checked against the alphabet; the
					// result is discarded and only the exception matters.
					pInfo.charToIndex(val);
				} 
				catch (IndexOutOfBoundsException e) 
				{
					throw new DecoderException(ExceptionDescriptor._oPA_constraint,null, val);
				}
			}
			// An int keeps the whole decoded value; the cast to char keeps its low 16 bits.
			if (ustring != null)
				ints[index + i] = val;
			else
				chars[index + i] = (char)val;
		}
		if (ustring != null)
			ustring.setValue(ints);
		else
			bmstring.setValue(chars);
}

	/**
	 * Traces the length of the characters of a value (not encoded for a fixed size) and the
	 * value.
	 */
	private static void trace(PerCoder coder, AbstractString astring, int bits,
		boolean extensible, boolean extension, boolean lengthEncoded)
	{
		String chars = astring.stringValue();

		coder.trace(new PerTracePrimitive(bits, 0, extensible, extension, lengthEncoded));
		coder.trace(new PerTraceContents(Debug.debugChars(chars, 0, chars.length(),
			coder.traceLimit())));
	}

//------------------------------------------------------------------------
// Data
//------------------------------------------------------------------------
	// instance of the singleton
static PerCoderPrimitive c_primitive =
		new PerRestrictedString();
	

}
