/*
 * Stores raw bytes in a file and hands out buffered streams that hold the base class's read or
 * write lock until they are closed. getReader and getWriter take the lock first and then build the
 * stream through createReader or createWriter. If building the stream fails, the lock is released
 * at once; otherwise the returned stream's close releases it. The writer keeps mSize equal to the
 * number of bytes written, and load copies an exact byte count from another stream through such a
 * writer.
 */
package com.obvivia.storage;

import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.StorageException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSByteStorage extends OSSFileStorage implements ByteStorage
{

	public OSSByteStorage()
	{
		super();
	}


	public OSSByteStorage(File name)
	{
		super(name);
	}


	protected long computeSize()
	{
		// For byte storage the size is simply the file length in bytes.
		return mFile.length();
	}


	public int getKind()
	{
		return 0;
	}


	public InputStream getReader() throws StorageException
	{
		InputStream result = null;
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
			// result is still null only when createReader threw, so the lock is freed here; on
			// success the returned stream owns the lock and frees it in close.
			if (result == null)
				readUnlock();
		}
		return result;
	}


	public OutputStream getWriter(boolean append) throws StorageException
	{
		OutputStream result = null;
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


	public void load(InputStream in, long size, boolean append) throws StorageException
	{
		OutputStream writer = getWriter(append);
		try
		{
			int octet = -1;
			// Copies exactly size bytes one at a time; a source that ends early raises an
			// exception, and the bytes copied before that are still flushed when the writer
			// closes.
			for (long i = 0; i < size; i++)
			{
				octet = in.read();
				if (octet == -1)
				{
					throw new StorageException("Load failed: unexpected EOF");
				}
				writer.write(octet);
			}
		}
		catch (IOException e)
		{
			throw new StorageException(e.toString());
		}
		finally
		{
			try
			{
				// Closing also releases the write lock, so it has to run on every path.
				writer.close();
			}
			catch (IOException e)
			{
				throw new StorageException(e.toString());
			}
		}
	}


	protected InputStream createReader() throws IOException
	{
		class ByteReader extends BufferedInputStream
		{
			protected boolean mOpened = false;


			public ByteReader() throws IOException
			{
				super(new FileInputStream(mFile));
				mOpened = true;
			}


			public void close() throws IOException
			{
				// mOpened makes close idempotent, so a second close or the finalizer cannot
				// release the read lock twice.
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
		return new ByteReader();
	}


	protected OutputStream createWriter(final boolean append) throws IOException
	{
		class ByteWriter extends BufferedOutputStream
		{
			protected boolean mOpened = false;


			public ByteWriter(boolean append) throws IOException, StorageException
			{
				super(new FileOutputStream(mFile.getCanonicalPath(), append));
				// A truncating writer starts the count at zero; an appending one adds to the
				// existing count.
				if (!append)
					mSize = 0;
				mOpened = true;
			}


			public void write(byte[] buffer, int offset, int size) throws IOException
			{
				// mSize is set from the saved value rather than incremented, so a byte is counted
				// once even if the superclass routes this call through the other overridden write;
				// it changes only after the write succeeds.
				long oldSize = mSize;
				super.write(buffer, offset, size);
				mSize = oldSize + size;
			}


			public void write(int octet) throws IOException
			{
				long oldSize = mSize;
				super.write(octet);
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
		return new ByteWriter(append);
	}
}
