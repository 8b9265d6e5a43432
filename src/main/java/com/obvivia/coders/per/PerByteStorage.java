package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.ByteStorage;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The counterpart of PerByteArray for octets kept in a byte storage: a length-prefixed octet
 * string, fragmented past 16K octets, is copied between the bit stream and the storage in pieces,
 * so it never has to fit in memory whole.
 */
final class PerByteStorage
{
	/**
	 * Largest piece copied at once between a storage and a bit stream.
	 */
	static final int cCHUNK = 4096;

	/**
	 * Writes the octets of the storage as one or more fragments, each preceded by a length
	 * determinant, and returns the bits written. The ignore flag is not read.
	 */
	static int encodeByteArray(ByteStorage bstore, PerCoder coder,
		OutputBitStream out, boolean ignore) throws EncoderException
	{
		int	numWritten	= 0;
		int	len	= (int) bstore.getSize();
		boolean	moreFragments	= true;
		int	fragmentLen	= 0;
		InputStream	reader	= null;

		try
		{
			if (len > 0)
			{
				reader = bstore.getReader();
			}

			while (moreFragments)
			{
				numWritten += coder.encodeLengthDeterminant(len, out);
				moreFragments = coder.moreFragments();
				fragmentLen = moreFragments ? coder.fragmentLength() : len;

				if (fragmentLen > 0)
				{
					writeBytes(reader, out, fragmentLen);
					len -= fragmentLen;
					numWritten += fragmentLen * 8;
				}
			}

			// Set to null first, so the catch block does not close it a second time.
			InputStream	toClose = reader;

			reader = null;
			if (toClose != null)
			{
				toClose.close();
			}
		}
		catch (Exception ex)
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex2)
				{
				}
			}
			throw EncoderException.wrapException(ex);
		}
		return numWritten;
	}

	/**
	 * Reads a length-prefixed octet string, fragments included, into a new storage allocated by
	 * the coder for data, and returns that storage. The ignore flag is not read.
	 */
	static ByteStorage decodeByteArray(InputBitStream in, PerCoder coder,
		AbstractData data, boolean ignore) throws DecoderException
	{
		int	decodedLen	= -1;
		boolean	moreFragments	= false;
		ByteStorage	bstore	= null;
		OutputStream	writer	= null;

		try
		{
			bstore = (ByteStorage) coder.allocate(data, 0);
			writer = bstore.getWriter(false);

			do
			{
				// Each determinant after the first receives the previous fragment's length.
				decodedLen = coder.decodeLengthDeterminant(in, decodedLen);
				moreFragments = coder.moreFragments();

				if (decodedLen > 0)
				{
					readBytes(in, writer, decodedLen);
				}
			} while (moreFragments);

			// The writer is closed before the storage is handed out, so every octet is in it.
			OutputStream	toClose = writer;

			writer = null;
			toClose.close();
		}
		catch (Exception ex)
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception ex2)
				{
				}
			}
			throw DecoderException.wrapException(ex);
		}
		return bstore;
	}

	/**
	 * Copies len octets from the reader to the bit stream. A reader that ends early is an error.
	 */
	static void writeBytes(InputStream reader, OutputBitStream out, int len)
		throws IOException
	{
		byte[]	buffer = new byte[len < cCHUNK ? len : cCHUNK];

		while (len > 0)
		{
			int	count = reader.read(buffer, 0, len < buffer.length ? len : buffer.length);

			if (count < 0)
			{
				throw new EOFException("the storage holds fewer octets than its size");
			}
			out.write(buffer, 0, count);
			len -= count;
		}
	}

	/**
	 * Copies len octets from the bit stream to the writer.
	 */
	static void readBytes(InputBitStream in, OutputStream writer, int len)
		throws IOException
	{
		byte[]	buffer = new byte[len < cCHUNK ? len : cCHUNK];

		while (len > 0)
		{
			int	count = len < buffer.length ? len : buffer.length;

			in.read(buffer, 0, count);
			writer.write(buffer, 0, count);
			len -= count;
		}
	}
}
