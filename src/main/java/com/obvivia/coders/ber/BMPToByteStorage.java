package com.obvivia.coders.ber;

import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.Storage;
import com.obvivia.asn1.StorageException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * BMPToByteStorage provides a view of a stream of BMPString as if
 * it were encoded as an octet stream containing the BER encoding of a
 * BMPString value. To provide a consistent interface, BMPToByteStorage
 * has two inner classes: ByteReader, and BufferedByteReader.
 * <br><br>
 * ByteReader provides read operations based on the length in bytes of
 * the contents.
 * <br><br>
 * BufferedByteReader also supports read operations based on the length
 * of the content in bytes. However, when using the BufferedByteReader,
 * the available contents of the stream are first read into a growable
 * buffer. Thereafter the contents can be read and read operations are
 * less likely to block.
 * <br><br>
 * @see CharStorage
 */
public class BMPToByteStorage implements ByteStorage
{
    /**
     * The initial capacity of the reader's buffer.
     */
    static int cDEFAULT_CAPACITY = 1024; // this is in bytes

    /**
     * The buffer will be resized by this amount when
     * its capacity is exceeded.
     */
    static int cDEFAULT_INCREMENT = 1024;

    /**
     * The content storage for the BMPString.
     */
    protected CharStorage mChars = null;

    /**
     * Constructs a BMPToByteStorage object around the given character storage.
     */
    public BMPToByteStorage(CharStorage astorage)
    {
        mChars = astorage;
    }

    /**
     * Returns the kind of storage.
     * @return an integer identifier for the storage type.
     */
    public int getKind()
    {
        return 0;
    }

    /**
     * Retrieves the size of the storage object
     * (number of bytes contained).
     * @return the size of the storage object in bytes.
     */
    public long getSize()
    {
        // Each BMPString character is two octets, so the byte size is the character count doubled;
        // 5 characters give 10 bytes. A negative character count stays negative after the shift.
        long lcsize = mChars.getSize(); // this returns chars
        return (lcsize << 1); // convert to bytes
    }

    /**
     * Re-initializes the storage object in such a way that
     * it can be used again without having to deallocate it.
     *
     * @param akeepstorage Do not deallocate storage if true
     */
    public void reset(boolean akeepstorage)
    {
        return;
    }

    /**
     * Frees all allocated resources.
     */
    public void deallocate()
    {
        return;
    }

    /**
     * Makes a copy of the storage object.
     * @return A copy of the storage object.
     */
    public Storage copy()
    {
        return null;
    }

    /**
     * Checks that storage is writeable.
     * @return true if writeable; false if not writeable.
     */
    public boolean canWrite()
    {
        return false;
    }

    /**
     * Checks that storage is readable.
     * @return true if readable; false if not readable.
     */
    public boolean canRead()
    {
        return true;
    }

    /** Returns an OutputStream object that can be used to store bytes.
     * @param allowAppend Allow appending to the storage if true
     * @return An OutputStream reference to use for storing bytes
     * @throws StorageException
     */
    public OutputStream getWriter(boolean allowAppend)
                throws StorageException
    {
        return null;
    }

    /** Loads the storage object using the contents of an input stream.
     *  @param iStream Input stream to be used for loading data
     *  @param length  Number of bytes to be used from the stream.
     *  @param append  Allow appending to the storage.
     */
    public void load(InputStream iStream, long length, boolean append)
        {
        return;
    }

    /** Obtains an InputStream object to read the storage data.
     * @return An InputStream reference to use for reading bytes
     * @throws StorageException
     */
    public InputStream getReader()
            throws StorageException
    {
        Reader r = mChars.getReader();
        // A negative size means the length is not known in advance. Such content is read through a
        // growable buffer. A known size uses the unbuffered reader, whose caller stops after
        // getSize() bytes.
        if ( mChars.getSize() < 0 )
        {
            return new BufferedByteReader(this,r);
        } // else that is what is really contained
        else return new ByteReader(this,r);
    }

    /**
     * Used as an InputStream by the coder.
     */
    public static class ByteReader extends InputStream {

       /**
        * The BMPToByteStorage object that created this ByteReader.
        */
        private final BMPToByteStorage storage;

       /**
        * The Reader used by this ByteReader
        */
        private Reader mReader;

       /**
        * The current character from the Reader
        */
        private int mChar;

       /**
        * Flag indicating whether or not we have contents (bytes) to return
        */
        private boolean mEmpty;

       /**
        * Constructs a new ByteReader and stores a local reference to
        * the storage that created it.
        *
        * @param pStorage the BMPtoByteStorage object that created
        * this ByteReader
        * @param pReader a Reader with a non-negative size
        */
        ByteReader(BMPToByteStorage pStorage, Reader pReader)
        {
            storage = pStorage;
            mReader = pReader;
            mChar = 0;
            mEmpty = true;
        }

       /**
        * Returns the next byte of the current character, reading a new
        * character from the Reader when both bytes have been returned.
        *
        * @return the high order byte first, then the low order byte
        * @throws IOException if any IO errors occur.
        */
        public int read() throws IOException
        {
            // mEmpty is true once both octets of the previous character have been returned. A new
            // character is then fetched and its high-order octet comes first, so 0x0041 yields
            // 0x00 and then 0x41.
            if (mEmpty)
            {
                // The end of the Reader is reported as -1; otherwise the value is masked to 0..255.
                mChar = mReader.read(); // read operation based on size
                if (mChar == -1)
                {
                    return -1;
                }
                mEmpty = false;
                return ((mChar>>8) & 0xff); // high order byte
            }
            else
            {
                // The next call will fetch a new character.
                mEmpty = true;
                return (mChar & 0xff); // low order byte
            }
        }

       /**
        * Closes this ByteReader by closing the underlying Reader.
        *
        * @throws IOException if any IO errors occur.
        */
        public void close() throws IOException
        {
            // Closing the stream also closes the Reader obtained from the character storage.
            mReader.close();
        }

    }

    /**
     * Used as an InputStream by the coder. When using the BufferedByteReader,
     * the available contents of the stream are first read into a buffer.
     * Thereafter the contents can be read and read operations are less
     * likely to block.
     */
    public static class BufferedByteReader extends InputStream
    {
        /**
         * The BMPToByteStorage object that created this BufferedByteReader.
         */
        private final BMPToByteStorage storage;

        /**
         * The buffer holding the bytes read so far; grows as needed.
         */
        private byte[] mBuffer;

        /**
         * The Reader used to fill the buffer.
         */
        private Reader mReader;

        /**
         * The index into the buffer.
         */
        private int mPos;

        /**
         * The number of bytes stored in the buffer
         */
        private int mCount;

        /**
         * The buffer's capacity.
         */
        private int mCapacity;

        /**
         * Buffer capacity will be increased by an amount equal to increment
         * when the capacity is exceeded.
         */
        protected int mIncrement;  // this is in bytes

        /**
         * Constructs a BufferedByteReader with default capacity
         * (cDEFAULT_CAPACITY) and increment (cDEFAULT_INCREMENT)
         *
         * @param pStorage the BMPToByteStorage object that created
         * this BufferedByteReader
         * @param pReader the Reader used to fill the buffer
         */
        BufferedByteReader(BMPToByteStorage pStorage, Reader pReader)
        {
            // The default capacity of 1024 bytes holds 512 characters. Each resize adds another
            // 1024 bytes.
            this(pStorage,pReader,cDEFAULT_CAPACITY,cDEFAULT_INCREMENT);
        }

        /**
         * Constructs a BufferedByteReader input stream.
         *
         * @param pStorage the BMPToByteStorage object that created
         * this BufferedByteReader
         * @param pReader the Reader used to fill the buffer
         * @param pCapacity the buffer's initial capacity
         * @param pIncrement the amount by which the buffer grows when full
         */
        BufferedByteReader(BMPToByteStorage pStorage, Reader pReader,
                           int pCapacity, int pIncrement)
        {
            storage = pStorage;

            mReader = pReader;

            // Capacity and count are measured in bytes, two per character.
            mBuffer = new byte[pCapacity];
            mCapacity = pCapacity;
            mPos = 0;
            mCount = 0;

            mIncrement = pIncrement;
        }

        /**
         * Returns the number of bytes that can be read from the buffer without
         * blocking.  Depending on the Reader used, this may fill the buffer.
         *
         * @return the number of bytes available in the buffer
         * @throws IOException if any IO errors occur.
         */
        public int available() throws IOException
        {
            // Bytes already in the buffer are reported without touching the Reader.
            if (mPos < mCount) // if the buffer still has bytes to return
            {
                // this is the number of bytes left in the buffer
                return (mCount - mPos);
            }
            else // need to read from the Reader to fill buffer
            {
                // A refill happens only once every buffered byte has been consumed, so nothing
                // unread is discarded.
                fillBuffer();

                // this is the full buffer length
                return (mCount - mPos);
            }
        }

        /**
         * Fills the buffer with bytes from the Reader.
         *
         * @throws IOException if any IO errors occur.
         */
        void fillBuffer() throws IOException
        {
            // Refilling restarts at index 0 and overwrites bytes that were already returned.
            mPos = 0;
            mCount = 0;
            // Only characters the Reader reports as ready are taken, so a fill does not block. A
            // fill that finds nothing leaves mCount at 0.
            while(mReader.ready())
            {
                addToBuffer(mReader.read());
            }
        }

        /**
         * Writes character b to the buffer as two bytes, high order first.
         * If the buffer's capacity is reached when this method is called
         * then the resizeBuffer() method will be called automatically.
         *
         * @param b character to be written into the buffer
         */
        void addToBuffer(int b)
        {
            // if new byte exceeds capacity
            if (mCount == mCapacity)
            {
                // increase the capacity of the buffer
                resizeBuffer();
            }
            // The high-order octet is stored first, matching ByteReader's order.
            mBuffer[mCount++] = (byte) ((b>>8) & 0xff);
            mBuffer[mCount++] = (byte) (b & 0xff);
        }

        /**
         * Increases the size of the buffer's maximum capacity
         * by the amount stored in mIncrement.
         */
        void resizeBuffer()
        {
            // allocate a larger buffer and copy the existing bytes
            mCapacity += mIncrement;
            // Growth is linear: 1024, then 2048, then 3072 bytes with the defaults.
            byte[] newBuffer = new byte[mCapacity];
            // Only the mCount bytes already stored are carried over.
            System.arraycopy(mBuffer,0,newBuffer,0,mCount);
            mBuffer = newBuffer;
        }

        /**
         * Reads byte by byte from the buffer.  If there are no more bytes
         * in the buffer then -1 will be returned.
         *
         * @return the int value of the byte read
         * @throws IOException if any IO errors occur.
         */
        public int read() throws IOException
        {
            if (mPos < mCount) // if there are bytes left in the buffer
            {
                // return the byte currently indexed and increase mPos by 1
                return (mBuffer[mPos++] & 0xff);
            }
            else // out of bytes, fill the buffer, return -1 for EOF
            {
                // An empty refill is reported as end of stream (-1).
                fillBuffer();

                // unless the buffer is empty, now return next byte
                return ((mCount == 0) ? (-1) : (mBuffer[mPos++] & 0xff));
            }
        }

        /**
         * Attempts to read len bytes from the buffer and save them in the
         * supplied byte array (buf). When the buffer is exhausted it is
         * refilled with fillBuffer().
         *
         * @param buf the byte array in which bytes will be saved
         * @param off the offset in buf at which to start saving bytes
         * @param len the number of bytes to read
         * @return the number of bytes read
         * @throws IOException if any IO errors occur.
         */
        public int read(byte[] buf, int off, int len) throws IOException
        {
            // count is the number of bytes that have been
            // saved in the buffer
            int count = 0;

            // i is the number of bytes the buffer returns at a
            // given point in time
            int i = 0;

            // this loop runs until len bytes have been put into
            // the supplied byte array or the Reader has no more data
            while (len > 0)
            {
                // i equals the available bytes in the buffer at
                // a given time, limited to what is still requested
                i = Math.min(mCount - mPos, len);
                // The copy is limited to what is buffered and what is still requested.
                if (i > 0) // if more than 0 bytes left in the buffer
                {
                    System.arraycopy(mBuffer, mPos, buf, off, i);
                    mPos += i;
                    off += i;
                    len -= i;
                    count += i;
                }
                else
                {
                    fillBuffer();
                    // Without this exit the loop would refill forever once the Reader has nothing
                    // ready. The returned count can then be less than len.
                    if (mCount == 0)
                    {
                        return ((count == 0) ? (-1) : count);
                    }
                }
            }
            return count;
        }

        /**
         * Closes the Reader object stored in mReader. The memory of the
         * buffer itself is not freed.
         *
         * @throws IOException if any IO errors occur.
         */
        public void close() throws IOException
        {
            // close the buffer Reader
            mReader.close();
        }
   }
}
