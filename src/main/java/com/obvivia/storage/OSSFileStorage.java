/*
 * Base for file-backed storages: it holds the file, a cached size, and a simple in-process lock
 * that allows many readers or one writer and refuses, rather than waits for, a conflicting
 * request. Subclasses supply computeSize and open streams that pair each lock call with an unlock
 * on close. A storage made without a file gets a fresh temporary file from OSSStorageManager,
 * which deallocate deletes; a storage over a given file leaves that file in place. copy, clone and
 * Java serialization duplicate the file contents byte for byte into a new temporary file, so each
 * copy owns a separate file.
 */
package com.obvivia.storage;

import com.obvivia.asn1.Storage;
import com.obvivia.asn1.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public abstract class OSSFileStorage implements Storage, Cloneable
{
	/**
	 * Transient because writeObject and readObject transfer the file's contents rather than its
	 * path.
	 */
	protected transient java.io.File mFile = null;

	/**
	 * Number of units of the subclass's kind; the constructors set it, and the subclass writers
	 * keep it current.
	 */
	protected long mSize = -1;

	protected transient boolean mWriteLock = false;

	/**
	 * Count of open readers; a writer is admitted only while this is zero and mWriteLock is false.
	 */
	protected transient int mReadLocks = 0;

	/**
	 * True only for temporary files this storage created itself.
	 */
	protected transient boolean mDeleteOnDeallocate = true;


	protected OSSFileStorage()
	{
		try
		{
			// The manager creates the empty file on disk, so the starting size is 0.
			mFile = OSSStorageManager.generateName();
			mSize = 0;
		}
		catch (java.io.IOException e)
		{
			throw new StorageException("Failed to create temporary file: " + e);
		}
	}


	protected OSSFileStorage(java.io.File name) throws StorageException
	{
		// A path that does not exist yet is accepted; one naming a directory or another
		// non-regular file is refused.
		if (name.exists() && !name.isFile())
			throw new StorageException(name.getName() + " is not a 'normal' file");
		mFile = name;
		mDeleteOnDeallocate = false;
		// computeSize runs inside this constructor, so a subclass override executes before that
		// subclass's own field initializers.
		mSize = computeSize();
	}


	protected abstract long computeSize() throws StorageException;


	/**
	 * Fails at once while a writer holds the lock instead of waiting.
	 */
	synchronized protected void readLock() throws StorageException
	{
		if (mWriteLock)
			throw new StorageException("Read access is denied (write is in progress)");
		mReadLocks++;
	}


	synchronized protected void readUnlock()
	{
		// The guard keeps an extra unlock from driving the count negative.
		if (mReadLocks > 0)
			mReadLocks--;
	}


	synchronized protected void writeLock() throws StorageException
	{
		if (mWriteLock)
			throw new StorageException("Write access is denied (another write is in progress)");
		if (mReadLocks > 0)
			throw new StorageException("Write access is denied (read is in progress)");
		mWriteLock = true;
	}


	synchronized protected void writeUnlock()
	{
		mWriteLock = false;
	}


	protected void finalize() throws Throwable
	{
		super.finalize();
		deallocate();
	}


	public long getSize()
	{
		return mSize;
	}


	/**
	 * Optionally overwrites the file with zeroes, then truncates it to zero length under the write
	 * lock; when the file does not exist, only the size is reset.
	 */
	public void reset(boolean writeZeroes) throws StorageException
	{
		if (mFile.exists())
		{
			writeLock();
			try
			{
				if (writeZeroes)
				{
					java.io.RandomAccessFile raf = null;
					try
					{
						raf = new java.io.RandomAccessFile(mFile, "rw");
						long fileSize = raf.length();
						if (writeZeroes)
						{
							// The file is zeroed in chunks of at most 1024 bytes; for 2500 bytes
							// the writes are 1024, 1024 and then 452.
							int chunkSize = fileSize > 1024 ? 1024 : (int) fileSize;
							byte zeroBuffer[] = new byte[chunkSize];
							for (; fileSize > 0; fileSize -= chunkSize)
							{
								if (fileSize < chunkSize)
									chunkSize = (int) fileSize;
								raf.write(zeroBuffer, 0, chunkSize);
							}
						}
					}
					finally
					{
						if (raf != null)
							raf.close();
					}
				}
				(new java.io.FileOutputStream(mFile)).close();
			}
			catch (java.io.IOException e)
			{
				throw new StorageException("Cannot reset '" + mFile.getName() + "':" + e.toString());
			}
			finally
			{
				writeUnlock();
			}
		}
		mSize = 0;
	}


	public void deallocate() throws StorageException
	{
		// Only temporary files are deleted; a file passed to the constructor is kept.
		if (mDeleteOnDeallocate && (mFile != null) && mFile.exists())
			mFile.delete();
		mFile = null;
	}


	public Storage copy() throws StorageException
	{
		java.io.File destination;
		java.io.InputStream is = null;
		java.io.OutputStream os = null;
		OSSFileStorage st;
		try
		{
			// The shallow clone keeps the runtime class and mSize, and the file and lock fields
			// are then replaced so the copy shares nothing with this storage.
			st = (OSSFileStorage) super.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			throw new StorageException("Copy failed: " + cnse);
		}
		st.mFile = null;
		st.mReadLocks = 0;
		st.mWriteLock = false;
		st.mDeleteOnDeallocate = true;
		try
		{
			destination = OSSStorageManager.generateName();
		}
		catch (java.io.IOException e)
		{
			throw new StorageException("Failed to create temporary file: " + e);
		}
		try
		{
			// The read lock keeps writers out while the bytes are copied; if it is refused, the
			// temporary file already created is removed.
			readLock();
		}
		catch (StorageException e)
		{
			destination.delete();
			throw e;
		}
		try
		{
			long sourceSize = this.mFile.length();
			try
			{
				is = new java.io.FileInputStream(mFile);
			}
			catch (java.io.IOException ioe)
			{
				throw new StorageException("Failed to get read access to the source: " + ioe.toString());
			}
			try
			{
				os = new java.io.FileOutputStream(destination);
			}
			catch (java.io.IOException ioe)
			{
				throw new StorageException("Failed to get write access to the destination: " + ioe.toString());
			}
			try
			{
				copyOctets(is, os);
			}
			catch (java.io.IOException ioe)
			{
				throw new StorageException("Copy failed: " + ioe.toString());
			}
			// st.mFile is set only after a successful copy; the finally block uses null to decide
			// whether to delete the destination.
			st.mFile = destination;
		}
		finally
		{
			readUnlock();
			try
			{
				if (is != null)
					is.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				if (os != null)
					os.close();
			}
			catch (Exception ioe)
			{
				// A failure while closing the output may leave incomplete data, so the destination
				// is discarded.
				if (st.mFile != null)
					st.mFile = null;
				destination.delete();
				throw new StorageException("Copy failed: " + ioe.toString());
			}
			// Any earlier failure leaves st.mFile null, so the destination is deleted before the
			// exception propagates.
			if (st.mFile == null)
				destination.delete();
		}
		return st;
	}


	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}


	public String toString()
	{
		if (mFile == null)
			return "";
		return mFile.toString();
	}


	/**
	 * These checks read the lock fields without synchronization, so the answer only reflects that
	 * moment.
	 */
	public boolean canRead()
	{
		return !mWriteLock && mFile.canRead();
	}


	public boolean canWrite()
	{
		return (mReadLocks == 0) && !mWriteLock && mFile.canWrite();
	}


	/**
	 * Reads the format writeObject produces: the unit count, the file length, which is read and
	 * ignored, and then raw bytes copied until the stream reports end of data.
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		java.io.FileOutputStream os = null;
		java.io.File destination;
		try
		{
			destination = OSSStorageManager.generateName();
		}
		catch (java.io.IOException e)
		{
			throw new StorageException("Failed to create temporary file: " + e);
		}
		try
		{
			mFile = null;
			mWriteLock = false;
			mReadLocks = 0;
			mDeleteOnDeallocate = true;
			mSize = in.readLong();
			in.readLong();
			// The lock fields were just cleared, so this write lock is always granted; it is
			// released in the finally block.
			writeLock();
			os = new java.io.FileOutputStream(destination);
			copyOctets(in, os);
			mFile = destination;
		}
		finally
		{
			writeUnlock();
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (Exception e)
				{
					if (mFile != null)
						mFile = null;
					destination.delete();
					throw new StorageException("Deserialiation failed: " + e.toString());
				}
			}
			if (mFile == null)
				destination.delete();
		}
	}


	/**
	 * Writes the unit count, the file length and then the file's bytes, holding a read lock so no
	 * writer changes the file meanwhile.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
	{
		readLock();
		try
		{
			out.writeLong(mSize);
			long fileSize = mFile.length();
			out.writeLong(fileSize);
			java.io.FileInputStream is = null;
			try
			{
				is = new java.io.FileInputStream(mFile);
				copyOctets(is, out);
			}
			finally
			{
				if (is != null)
					is.close();
			}
		}
		finally
		{
			readUnlock();
		}
	}


	protected void copyOctets(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException
	{
		// Copies in 512-byte blocks until the input returns -1; neither stream is closed here.
		byte buffer[] = new byte[512];
		for (int i = -1; (i = in.read(buffer)) != -1;)
		{
			out.write(buffer, 0, i);
		}
	}
}
