package com.obvivia.coders.ber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Bytes fill mBuffer from the end toward the start, so later writes come first in the output. The
 * valid data is always mBuffer[sp..capacity).
 */
public class OSSRevOutputStream extends OutputStream {
	protected byte[] mBuffer;
	protected OutputStream mSink = null;

	static int cDEFAULT_CAPACITY = 128;
	/**
	 * A negative increment is a percentage of the current capacity; the default of -100 doubles
	 * the buffer.
	 */
	static int cDEFAULT_INCREMENT = -100;

	static {
		// Accepts a positive integer with an optional %, K/k or M/m suffix. For example, "50%"
		// gives -50 and "4K" gives 4000. A zero, negative or unparsable value keeps the default.
		String s = System.getProperty("com.obvivia.ber.out.incr");

		if (s != null) {
			try {
				boolean    percentage = s.endsWith("%");
				boolean    million = (s.endsWith("M") || s.endsWith("m"));
				int multiplier = 1;

				if (million) {
					multiplier = 1000000;
				}

				if ((s.endsWith("K") || s.endsWith("k"))) {
					multiplier = 1000;
				}

				if (percentage || (multiplier != 1)) {
					s = s.substring(0, s.length() - 1);
				}

				int incr = Integer.parseInt(s);

				if (incr > 0) {
					cDEFAULT_INCREMENT = percentage ? -incr : (incr * multiplier);
				}
			} catch (NumberFormatException x) {
				// Ignore: use the default.
			}
		}
	}

	protected int capacity = 0;
	protected int increment;
	protected int sp = 0; // Stack pointer
	protected Vector mStorage = null;

	public OSSRevOutputStream(OutputStream sink) {
		this(sink, cDEFAULT_CAPACITY, cDEFAULT_INCREMENT);
	}

	public OSSRevOutputStream(OutputStream sink, int capacity, int increment) {
		mBuffer = new byte[capacity];
		this.capacity = capacity;
		this.sp = this.capacity;
		mSink = sink;
		this.increment = increment;
	}

	/**
	 * Write a single byte to the underline buffer
	 */
	public void write(int b) {
		if (sp < 1) {
			resizeBuffer(1);
		}

		mBuffer[--sp] = (byte) b;
	}

	/**
	 * Write out an array of bytes to the underline buffer.
	 */
	public void write(byte[] b, int off, int len) {
		// Verify that there is enough space in the current byte array
		// to write "len" bytes from b[off].
		// If not then grow the array to the required size plus some
		// extra space.
		if (sp < len) {
			resizeBuffer(len);
		}

		// The block keeps its own octet order and is placed in front of everything written
		// earlier.
		sp -= len;
		System.arraycopy(b, off, mBuffer, sp, len);
	}

	/*
	 * Increases the size of the buffer by a increment.
	 *
	 * @param len The minimum increase, by which the buffer
	 *            has to grow in order for writhing 'len' 
	 *            bytes from b[off].
	 */
	private void resizeBuffer(int len) {
		// delta is the shortfall, and growth is the larger of delta and the increment. For
		// example, capacity 128, sp 10, len 50 and increment -100 give delta 40 and incr 128. That
		// makes capacity 256 and leaves the 118 data bytes at sp 138. With capacity 0, a
		// percentage gives 0, so delta is used.
		int delta = len - sp;
		int incr;

		// Check whether the increment was set or if
		// it is a persentage 
		if (increment > 0) {
			incr = increment;
		} else {
			incr = (int) (((long) capacity * (-(long) increment)) / 100);
		}

		// If a increment increase is smaller than what is 
		// required for the desired length, 'len' redefine the
		// incrementation size.
		if (delta > incr) {
			incr = delta;
		}

		//
		// Define how many bytes have to be copied to a new buffer.
		//
		int count = capacity - sp;
		int oldPtr = sp;

		// The existing data stays at the end of the new buffer.
		sp = (capacity += incr) - count;

		byte[] newBuffer = new byte[capacity];

		if (count > 0) { // Data move to the new buffer
			System.arraycopy(mBuffer, oldPtr, newBuffer, sp, count);
		}

		mBuffer = newBuffer;
	}

	public void flush() throws IOException {
		try {

			if (mStorage == null) {
				// No data stored into byte storage during encoding.
				mSink.write(mBuffer, sp, capacity - sp);
			} else {
				// Some data was stored into the byte storage during
				// encoding.
				int count = mStorage.size();
				int off = sp;

				// Write out data from each storage entry.
				for (int i = count - 1; i >= 0; i--) {
					// Entry positions count bytes from the buffer's end, so capacity minus pos
					// turns them into indexes. The entries are walked newest first because the
					// newest lie nearest sp.
					StorageEntry entry = (StorageEntry) mStorage.elementAt(i);
					// Define current storage entry boundaries
					int pos = capacity - entry.getPos();

					// Write out the data from the intermediate buffer
					// before the storage entry position.
					mSink.write(mBuffer, off, pos - off);

					// Set up boundaries for the intermediate buffer 
					// for the next iteration
					off = pos;

					// Write out data from the storage entry to the
					// real sink.
					entry.flush(mSink);
				}

				// Whenever all entries are processed, need to write
				// out the last chunk of data from the intermediate buffer
				mSink.write(mBuffer, off, capacity - off);

			}
			mSink.flush();
		} finally {
			// Runs even if writing fails, so the storage entries are always released.
			reset();
		}
	}

	/**
	 * Reset for this instance the buffer and sink
	 * can be used one more time.
	 */
	public void reset() {
		// The buffer and the capacity it has grown to are kept for reuse.
		sp = capacity;
		if (mStorage != null) {
			resetByteStorage();
		}
	}

	/**
		 *	Sets the sink.
		 *
		 *	@param sink the sink to be set.
		 */
	public void open(OutputStream sink) {
		reset();
		mSink = sink;
	}

	/**
	 * When it called, deleting all byteStorage 
	 * contained in vector.
	 */
	protected void resetByteStorage() {
		int count = mStorage.size();

		// Errors from one entry are ignored so that every entry still gets deleted.
		for (int i = 0; i < count; i++)
			try {
				((StorageEntry) mStorage.elementAt(i)).delete();
			} catch (Exception ex) {
			}
		;

		mStorage = null;
	}

	public void write(com.obvivia.asn1.ByteStorage storage, int st, long len, boolean del) {
		// Only a reference is kept, positioned at the number of bytes written so far, and its
		// bytes are spliced in at flush.
		pushStorageEntry(new StorageEntry(storage, st, len, (capacity - sp), del));
	}

    // The caller will deallocate if needed
	public void write(com.obvivia.asn1.ByteStorage storage, int st, long len) {
		write(storage, st, len, false);
	}

	public void write(com.obvivia.asn1.ByteStorage storage) {
		write(storage, 0, -1);
	}

	/**
	 *	Adds the specified storage entry, shifting its position by the
	 *	number of bytes already written to this stream.
	 *
	 *	@param entry the StorageEntry to be merged
	 */
	public void mergeStorageEntry(StorageEntry entry) {
		// The entry's position, relative to its own stream, is shifted by the bytes already
		// buffered here.
		entry.setPos(entry.getPos() + (capacity - sp));

		pushStorageEntry(entry);
	}

	/*
	 *	Pushes new StorageEntry object to the internal byte storage.
	 *
	 *	@param entry new StorageEntry to be added
	 */
	protected void pushStorageEntry(StorageEntry entry) {
		if (mStorage == null) // Vector has not been created so far
		{
			mStorage = new java.util.Vector();
		}

		mStorage.addElement(entry);
	}

	public boolean hasByteStorage() {
		return (mStorage != null);
	}

	public static final class StorageEntry {
		private int mOffset = 0;
		private long mLen = -1;
		private int mPos = 0;
		private boolean mDelete = false;
		private com.obvivia.asn1.ByteStorage mRef = null;

		StorageEntry(com.obvivia.asn1.ByteStorage ref, int offset, long len, int pos, boolean del) {
			mRef = ref;
			mOffset = offset;
			mLen = len;
			mPos = pos;
			mDelete = del;
		}

		public com.obvivia.asn1.ByteStorage getRef() {
			return mRef;
		}

		public int getOffset() {
			return mOffset;
		}

		public long getLength() {
			return mLen;
		}

		public int getPos() {
			return mPos;
		};

		public void setPos(int i) {
			mPos = i;
		}

		public boolean needDelete() {
			return mDelete;
		}

		public void flush(OutputStream dst) throws IOException {
			// A negative length means the rest of the storage after the offset.
			if (getLength() < 0) {
				mLen = mRef.getSize() - mOffset;
			}

			InputStream src = null;

			try {
				// Initialize input stream
				src = mRef.getReader();

				// Skipping over the data that is not important
				if (mOffset > 0) {
					// The leading offset bytes are skipped by reading them; an early end of data
					// throws EOFException.
					int loop = 0;
					while (loop < mOffset) {
						int iret = src.read();

						if (iret == -1) {
							throw new java.io.EOFException();
						}
						loop++;
					}
				}

				// Write out only the data which should be written 
				// into the underline sink.
				long i = 0;
				while (i < mLen) {
					int b = src.read();

					if (b == -1) {
						throw new java.io.EOFException();
					}

					dst.write((byte) b);
					i++;
				}
			} catch (com.obvivia.asn1.StorageException ex) {
				throw new java.io.IOException(ex.toString());
			} finally {
				if (src != null) {
					src.close();
				}
			}
		}

		public void delete() {
			// Deallocates only storage the entry owns. The reference is cleared even if
			// deallocation throws, so a second delete does nothing.
			if (mDelete && (mRef!=null)) {
				try {
					mRef.deallocate();
				} finally {
					mRef = null;
				}
			}
		}
	}
}
