/*
 * Stores text in a file as UTF-8 and measures its size in characters, not bytes. Reader and writer
 * are buffered streams built by createReader and createWriter, and the lock comes from the base
 * class. getReader and getWriter take the lock before building the stream, release it themselves
 * only if building fails, and otherwise leave its release to the stream's close. The writer adds
 * each written character to mSize, while computeSize finds the size of an existing file by reading
 * it all through getReader.
 */
package com.obvivia.storage;

import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.StorageException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class OSSCharStorage extends OSSFileStorage implements CharStorage
{

	public OSSCharStorage()
	{
		super();
	}


	public OSSCharStorage(File name)
	{
		super(name);
	}


	protected long computeSize()
	{
		long counter = 0;
		// An empty file returns 0 without taking a read lock or opening a reader.
		if (mFile.length() == 0)
			return counter;
		// Counts decoded characters, so a file holding "a" followed by a two-byte UTF-8 character
		// is 3 bytes long but gives a count of 2.
		Reader reader = getReader();
		try
		{
			while (reader.read() != -1)
				counter++;
		}
		catch (IOException e)
		{
			throw new StorageException("I/O error:" + e);
		}
		finally
		{
			try
			{
				// Closing releases the read lock taken by getReader; a close error is ignored
				// because the count is already complete.
				reader.close();
			}
			catch (IOException eFinal)
			{
			}
		}
		return counter;
	}


	public int getKind()
	{
		return 1;
	}


	public Reader getReader() throws StorageException
	{
		Reader result = null;
		readLock();
		try
		{
			result = createReader();
		}
		catch (IOException e)
		{
			throw new StorageException(e.toString());
		}
		finally
		{
			// Null means createReader threw, so the lock is freed here; otherwise the reader frees
			// it on close.
			if (result == null)
				readUnlock();
		}
		return result;
	}


	public Writer getWriter(boolean append) throws StorageException
	{
		Writer result = null;
		writeLock();
		try
		{
			result = createWriter(append);
		}
		catch (IOException e)
		{
			throw new StorageException(e.toString());
		}
		finally
		{
			if (result == null)
				writeUnlock();
		}
		return result;
	}


	protected Reader createReader() throws IOException
	{
		class CharReader extends BufferedReader
		{
			protected boolean mOpened = false;


			public CharReader() throws IOException
			{
				// The file is always decoded as UTF-8, matching the encoding the writer uses.
				super(new InputStreamReader(new FileInputStream(mFile), "UTF8"));
				mOpened = true;
			}


			public void close() throws IOException
			{
				// The mOpened check keeps a repeated close or the finalizer from releasing the
				// read lock twice.
				if (mOpened)
				{
					try
					{
						super.close();
					}
					finally
					{
						mOpened = false;
						readUnlock();
					}
				}
			}


			protected void finalize() throws Throwable
			{
				super.finalize();
				close();
			}
		}
		return new CharReader();
	}


	protected Writer createWriter(final boolean append) throws IOException
	{
		class CharWriter extends BufferedWriter
		{
			protected boolean mOpened = false;


			public CharWriter(boolean append) throws IOException
			{
				super(new OutputStreamWriter(new FileOutputStream(mFile.getCanonicalPath(), append), "UTF8"));
				// Truncation starts the count at zero; appending continues from the current count.
				if (!append)
					mSize = 0;
				mOpened = true;
			}


			public void write(char[] buffer, int offset, int len) throws IOException
			{
				// Counts characters, not encoded bytes; starting from the saved value means a
				// character is counted once even if the superclass routes this call through
				// another overridden write.
				long oldSize = mSize;
				super.write(buffer, offset, len);
				mSize = oldSize + len;
			}


			public void write(String string, int offset, int num) throws IOException
			{
				long oldSize = mSize;
				super.write(string, offset, num);
				mSize = oldSize + num;
			}


			public void write(int uchar) throws IOException
			{
				long oldSize = mSize;
				super.write(uchar);
				mSize = oldSize + 1;
			}


			public void close() throws IOException
			{
				if (mOpened)
				{
					try
					{
						super.close();
					}
					finally
					{
						mOpened = false;
						writeUnlock();
					}
				}
			}


			protected void finalize() throws Throwable
			{
				super.finalize();
				close();
			}
		}
		return new CharWriter(append);
	}
}
