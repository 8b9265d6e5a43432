/*
 * Stores a sequence of Java-serialized objects in one file, and its size is the number of objects.
 * The reader wraps an ObjectInputStream with a one-object read-ahead, so hasMoreObjects answers by
 * attempting a read. A failed read, including reaching the end of the file, is stored and thrown
 * by the next readObject. The writer always truncates the file, refuses append, and counts each
 * object it writes. Both hold the base class lock from getReader or getWriter until close.
 */
package com.obvivia.storage;

import com.obvivia.asn1.ObjectReader;
import com.obvivia.asn1.ObjectStorage;
import com.obvivia.asn1.ObjectWriter;
import com.obvivia.asn1.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OSSObjectStorage extends OSSFileStorage implements ObjectStorage
{

	public OSSObjectStorage()
	{
		super();
	}


	public OSSObjectStorage(File name)
	{
		super(name);
	}


	protected long computeSize()
	{
		long counter = 0;
		if (mFile.length() == 0)
			return counter;
		// Counting requires deserializing every object in the file; the reader's close releases
		// the read lock.
		ObjectReader reader = getReader();
		try
		{
			while (reader.hasMoreObjects())
			{
				Object obj = reader.readObject();
				counter++;
			}
		}
		finally
		{
			reader.close();
		}
		return counter;
	}


	public int getKind()
	{
		return 2;
	}


	public ObjectReader getReader() throws StorageException
	{
		ObjectReader result = null;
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
			// Null means building the reader failed, so the lock is freed here; otherwise the
			// reader's close frees it.
			if (result == null)
				readUnlock();
		}
		return result;
	}


	public ObjectWriter getWriter(boolean append) throws StorageException
	{
		ObjectWriter result = null;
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


	protected ObjectReader createReader() throws IOException
	{
		class ObjReader implements ObjectReader
		{
			private ObjectInputStream mIn = null;

			private Object mReadAheadBuffer = null;

			private boolean mReadAheadBufferEmpty = true;

			private StorageException mPendingException = null;


			public ObjReader() throws IOException
			{
				FileInputStream in = new FileInputStream(mFile);
				try
				{
					mIn = new ObjectInputStream(in);
				}
				finally
				{
					// Creating the ObjectInputStream reads the stream header; if that fails, the
					// file stream is closed here and the exception reaches getReader, which
					// releases the lock.
					if (mIn == null)
						in.close();
				}
			}


			public boolean hasMoreObjects()
			{
				// Reads ahead only when nothing is buffered and no earlier read failed; once a
				// read fails, for example with EOFException at the end of the data, every later
				// call returns false without touching the stream.
				if (mReadAheadBufferEmpty && (mPendingException == null))
				{
					try
					{
						mReadAheadBuffer = mIn.readObject();
						mReadAheadBufferEmpty = false;
					}
					catch (StorageException e)
					{
						mPendingException = e;
					}
					catch (Exception e)
					{
						mPendingException = new StorageException("Read failed: " + e.toString());
					}
				}
				return !mReadAheadBufferEmpty;
			}


			public Object readObject() throws StorageException
			{
				Object buffer = null;
				try
				{
					// hasMoreObjects fills the buffer when needed, and when it cannot, the
					// exception it stored is thrown.
					if ((mPendingException != null) || !hasMoreObjects())
						throw mPendingException;
					buffer = mReadAheadBuffer;
				}
				finally
				{
					// Marking the buffer empty in finally hands each buffered object out only
					// once.
					mReadAheadBufferEmpty = true;
				}
				return buffer;
			}


			public void close() throws StorageException
			{
				mPendingException = null;
				mReadAheadBuffer = null;
				mReadAheadBufferEmpty = false;
				if (mIn != null)
				{
					try
					{
						mIn.close();
					}
					catch (IOException e)
					{
						throw new StorageException(e.toString());
					}
					finally
					{
						// mIn is nulled and the lock released even if closing fails, so a second
						// close does nothing.
						mIn = null;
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
		return new ObjReader();
	}


	protected ObjectWriter createWriter(boolean append) throws IOException
	{
		// for this storage append must be false
		class ObjWriter implements ObjectWriter
		{
			private ObjectOutputStream mOut = null;


			public ObjWriter(boolean append) throws IOException
			{
				// Each ObjectOutputStream writes a stream header when created, so objects appended
				// by a second one could not be read back by the single ObjectInputStream the
				// reader opens; getWriter turns this into a StorageException and frees the lock.
				if (append)
					throw new IOException("Append is not available.");
				// Opening the file truncates it, and the header is written immediately.
				mOut = new ObjectOutputStream(new FileOutputStream(mFile));
				mSize = 0; // we can be sure that append is false
			}


			public void writeObject(Object object) throws StorageException
			{
				try
				{
					mOut.writeObject(object);
				}
				catch (Exception e)
				{
					throw new StorageException("Write failed: " + e.toString());
				}
				// The count grows only after the object was written without error.
				mSize++;
			}


			public void close() throws StorageException
			{
				if (mOut != null)
				{
					try
					{
						mOut.close();
					}
					catch (IOException e)
					{
						throw new StorageException(e.toString());
					}
					finally
					{
						mOut = null;
						// The write lock is released even if closing fails, and the null mOut
						// keeps a repeated close from releasing it again.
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
		return new ObjWriter(append);
	}
}
