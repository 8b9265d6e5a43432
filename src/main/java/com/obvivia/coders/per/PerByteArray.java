/*
 * Reads, skips and writes PER octet strings that are split into fragments, each preceded by a
 * length determinant that the coder encodes or decodes. Each loop keeps going while
 * coder.moreFragments() reports more data after the latest determinant. Decoding collects bytes
 * into a buffer that resize grows using the coder's input increment, and a full 64K fragment
 * starts it in the coder's shared input buffer. The result is then copied into an array that has
 * exactly the decoded length.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;

import java.io.IOException;

/**
 * PerByteArray
 */
class PerByteArray
{
	static int skipByteArray(InputBitStream in, PerCoder coder, boolean ignore)
		throws DecoderException
	{
		int	numBytes	= 0;

		// read in the length determinant octets
		int	decodedLen	= -1;
		boolean	moreFragments	= false;

		try
		{
			do
			{
				// The previous length goes back to the coder on each call; the first call passes
				// -1.
				decodedLen	 = coder.decodeLengthDeterminant(in, decodedLen);
				moreFragments = coder.moreFragments();
				
				in.skip(decodedLen);

				numBytes += decodedLen;
			} while (moreFragments);
		}
		catch (Exception ex)
		{
			throw DecoderException.wrapException(ex);
		}
		// The total length summed across all fragments.
		return numBytes;
	}

	static byte[] decodeByteArray(InputBitStream in, PerCoder coder, boolean ignore)
		throws DecoderException
	{
		int	offset = 0;
		int	decodedLen = -1;
		byte[]	val = null;
		byte[]	output	= null;
		boolean	moreFragments	= false;
		boolean	readInputBuffer = true;

		try
		{
			do
			{
				decodedLen = coder.decodeLengthDeterminant(in, decodedLen);
				moreFragments = coder.moreFragments();

				// a full 64K fragment starts filling the coder's shared input buffer
				if (decodedLen == 0x10000 && readInputBuffer)
				{
					// Both output and val point at the shared buffer, so the final step can tell
					// that the bytes must be copied out of it.
					output	= val	= coder.getInputBuffer();
					readInputBuffer = false;
				}

				// decode the vector, if any
				if (decodedLen > 0)
				{
					output = readByteArray(in, output, offset, decodedLen, coder);
					offset += decodedLen;
				}
			} while (moreFragments);
		}
		catch (Exception ex)
		{
			throw DecoderException.wrapException(ex);
		}

		// at the end, we will copy the input buffer if the output desired
		// requires less elements
        if (output == null)
        {
            // When no fragment carried data, the result is an empty array rather than null.
            output  = new byte[0];
        }

        // A copy is needed when the bytes still sit in the shared buffer or the buffer grew past
        // what was read. For example, a buffer grown with an increment of 100 that holds 5 bytes
        // is trimmed into a new 5-byte array.
        if (output == val || output.length > offset)
        {
            val = new byte[offset];
            System.arraycopy(output, 0, val, 0, offset);
        }
        else
        {
            val = output;
        }

        return val;
	}

	static byte[] readByteArray(InputBitStream in, byte[] ioBuffer, int offset, int reqLen, PerCoder coder)
		throws IOException
	{
		ioBuffer = resize(ioBuffer, offset, reqLen, coder);
		in.read(ioBuffer, offset, reqLen);

		return ioBuffer;
	}

	static byte[] resize(byte[] inputBuffer, int offset, int reqLen, PerCoder coder)
	{
		int oldLen = inputBuffer == null ? 0 : inputBuffer.length;

		if ((offset + reqLen) > oldLen)
		{
			// increase the size of the vectors
			int incrementLen = coder.getInputIncrement();

			// A negative increment is a percentage of the current length. For example, oldLen 200
			// with an increment of -50 grows the buffer by 100.
			if (incrementLen < 0)
			{
				// convert the negative percent to a positive percent
				incrementLen = (int) ((long) oldLen * -incrementLen / 100L);
			}

			// The buffer grows by the larger of the requested length and the increment. For
			// example, oldLen 100, reqLen 30 and increment 100 give 200.
			int newLen = oldLen + (reqLen > incrementLen ?
				reqLen : incrementLen);
			byte[]	newInputBuffer = new byte[newLen];

			// Only the prefix that is already filled is carried over to the new buffer.
			if (offset > 0)
			{
				System.arraycopy(inputBuffer, 0, newInputBuffer, 0, offset);
			}

			inputBuffer = newInputBuffer;
		}
		return (inputBuffer);
	}

	static int encodeByteArray(byte[] bytes, PerCoder coder,
		OutputBitStream out, boolean ignore) throws EncoderException
	{
		// A null array is encoded as zero length.
		return encodeByteArray(bytes, bytes == null ? 0 : bytes.length,
			coder, out, ignore);
	}

	static int encodeByteArray(byte[] bytes, int len, PerCoder coder,
		OutputBitStream out, boolean ignore) throws EncoderException
	{
		int	offset = 0;
		int	numWritten	= 0;
		// Starting with true makes the loop run at least once, so even an empty array writes one
		// length determinant.
		boolean	moreFragments	= true;
		int	fragmentLen	= 0;

		try
		{
			while (moreFragments)
			{
				// Each pass encodes a determinant for the bytes that remain; the count it returns
				// is in bits.
				numWritten += coder.encodeLengthDeterminant(len, out);

				moreFragments = coder.moreFragments();

				if (moreFragments)
				{
					// A fragment that is not the last takes its length from the coder; the last
					// one writes everything that remains.
					fragmentLen = coder.fragmentLength();
				}
				else
				{
					fragmentLen = len;
				}

				if (fragmentLen > 0)
				{
					// encode the vector
					out.write(bytes, offset, fragmentLen);

					offset += fragmentLen;
					len -= fragmentLen;
					// The running total is kept in bits, eight for each byte written.
					numWritten += fragmentLen * 8;
				}
			}
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}
		return numWritten;
	}
}
