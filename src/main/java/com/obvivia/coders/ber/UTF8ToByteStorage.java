package com.obvivia.coders.ber;

import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.CharStorage;
import com.obvivia.asn1.StorageException;

import java.io.Reader;

/**
 * UTF8ToByteStorage decorator converts a character storage object to a byte storage system
 * which returns the contents of the character storage system in UTF8.
 */
public class UTF8ToByteStorage implements ByteStorage {
    /**
     * CharStorage source containing chars to be converted to UTF8
     */
    protected CharStorage mChars = null;
    /**
     * Length reported for the UTF8 data
     */
    protected long mLength = 0;

    /**
     * Initial BufferedByteReader buffer size in octets.
     */
    static int cDEFAULT_CAPACITY = 1024;
    /**
     * The buffer grows by this many octets each time it fills, so it goes 1024, 2048, 3072 and so
     * on.
     */
    static int cDEFAULT_INCREMENT = 1024;

    /**
     * Constructs a UTF8ToByteStorage object
     *
     * @param chars CharStorage source containing chars to be converted to UTF8
     * @param length length reported by getSize()
     */
    public UTF8ToByteStorage(CharStorage chars, long length)
    {
        // The length is stored as given and reported by getSize(). It is not computed from the
        // characters.
        mChars = chars;
        mLength = length;
    }

    /**
     * If canWrite() returns true, then this method can be called to receive an OutputStream into
     * which data can be written into.
     *
     * @param append specifies whether to append or overwrite
     * @return byte OutputStream
     */
    public java.io.OutputStream getWriter(boolean append)
        throws StorageException
    {
        // No writer is offered, which matches canWrite() returning false.
        return null;
    }

    /**
     * If canRead() returns true, this method can be called to receive an InputStream
     * from which data can be read.
     *
     * @return byte InputStream that contains the UTF8 byte storage
     */
    public java.io.InputStream getReader()
        throws StorageException
    {

        // The source reader is obtained first and handed to whichever byte reader is chosen, so
        // closing that reader closes this one.
        Reader r = mChars.getReader();

        // A negative character size means the length is unknown. That case uses the buffering
        // reader, which converts whatever the source reports as ready. A known size converts one
        // character per refill.
        if(mChars.getSize() < 0)
            return new BufferedByteReader(this, r);
        else
            return new ByteReader(this, r);
    }

    /**
     * If canWrite returns true, this method can be called to retrieve another Storage into which
     * data can be written into. The new Storage must retain the format used in the original
     * Storage. If this method returns null, the Storage is assumed to be immutable.
     *
     * @return a duplicate Storage
     */
    public com.obvivia.asn1.Storage copy()
    {
        // Returning null marks this storage as immutable under the copy() contract.
        return null;
    }

    /**
     * This method is used to reset the storage for a fresh read/write operation.
     *
     * @param particleDestroy true if the Storage should unload the data corresponding to this
     * particle locally (in addition to removing any associated resources)
     */
    public void reset(boolean particleDestroy)
    {
    }

    /**
     * This method removes this Storage object and frees all its resources.
     */
    public void deallocate()
    {
    }

    /**
     * Method to determine whether the writer has already been obtained.
     *
     * @return true if the method getWriter has already been invoked once
     */
    public boolean canWrite()
    {
        return false;
    }

    /**
     * Methods to determine whether the reader has already been obtainedd.
     *
     * @return true if either of the methods getReader has already been invoked
     */
    public boolean canRead()
    {
        return true;
    }

    /**
     * INTERNAL USE ONLY -- do not use, used by OSS to set data
     *
     * @param istream an InputStream for the data
     * @param size the File storage is passes a cached size, other storage ignores this parameter
     */
    public void load(java.io.InputStream istream, long size, boolean append)
    {}

    /**
     * Specifies the kind of storage, where KIND_TYPE_MEMORY = 0, and KIND_TYPE_FILE = 1. This
     * constant is used in the method beginStream of the class Coder when asking the ByteStorage
     * object whether storing in a stream is possible.
     *
     * @return int with code of storage form
     */
    public int getKind()
    {
        // 0 is the memory kind code described above.
        return 0;
    }

    /**
     * Specifies the size of the storage.
     *
     * @return long
     */
    public long getSize() {
        // This is the constructor's length, not a count of the UTF-8 octets that will actually be
        // produced.
        return mLength;
    }

    /**
     * Sink for the octets convertChar produces, one call per octet with a value from 0 to 255.
     */
    public interface Writer
    {
        void writeOctet(int val);
    }

    /**
     * ByteReader class converts CharStorage.Reader to ByteStorage.Reader
     * This method converts a single char and waits until the char is read before
     * reading the next.
     */

    public static class ByteReader extends java.io.InputStream implements UTF8ToByteStorage.Writer
    {
        /**
         * Holds the octets of a single converted character. Six is the most convertChar ever
         * writes for one character.
         */
        private int[] mBuf;
        private int mLength;
        private int mPos;
        private Reader mReader;
        private boolean mEmpty;
        /**
         * Kept so the nested reader can call the outer class's private convertChar.
         */
        private final UTF8ToByteStorage storage;

        ByteReader(UTF8ToByteStorage _storage, Reader r)
        {
            storage = _storage;
            mLength = 0;
            mPos = 0;
            mReader = r;
            mBuf = new int[6];
            mLength = 0;
            mPos = 0;
            mEmpty = true;
        }

        public int read() throws java.io.IOException
        {
            if(mEmpty)
            {
                // writeOctet appends at mLength, so it must be zeroed before converting the next
                // character.
                int c = mReader.read();
                if(c < 0)
                    return -1;
                mLength = 0;
                storage.convertChar(c, this);
                mEmpty = false;
                // Reading restarts at the first octet of the newly converted character.
                mPos = 0;
            }

            int r = mBuf[mPos];
            mPos++;
            // Once every octet of the current character has been returned, the next read converts
            // another character.
            if(mPos == mLength)
                mEmpty = true;

            return r;
        }

        /**
         * There is no bounds check. This relies on convertChar emitting at most six octets per
         * call.
         */
        public void writeOctet(int val)
        {
            mBuf[mLength] = val;
            mLength++;
        }

        public void close() throws java.io.IOException
        {
            mReader.close();
        }
    }

    /**
     * BufferedByteReader class converts CharStorage.Reader to ByteStorage.Reader
     * This method buffers the complete CharStorage into a buffer before allowing it to
     * be read.  This has the drawback that the output will not be available until
     * the complete length has been read - but this is only the case if the length of
     * the character storage is not known.
     */

    public static class BufferedByteReader extends java.io.InputStream implements UTF8ToByteStorage.Writer
    {
        private Reader mReader;
        private byte[] mBuffer;
        private int mCapacity;
        /**
         * Must be positive, or writeOctet overruns the array once the initial capacity is used up.
         */
        protected int mIncrement;
        private int mPos;
        private int mCount;
        private final UTF8ToByteStorage storage;

        BufferedByteReader(UTF8ToByteStorage _storage, Reader r)
        {
            this(_storage, r, UTF8ToByteStorage.cDEFAULT_CAPACITY, UTF8ToByteStorage.cDEFAULT_INCREMENT);
        }

        BufferedByteReader(UTF8ToByteStorage _storage, Reader r, int capacity, int increment)
        {
            storage = _storage;
            mReader = r;
            mBuffer = new byte[capacity];
            mCapacity = capacity;
            mPos = 0;
            mCount = 0;
            mIncrement = increment;
        }

        /**
         * Returns octets still buffered. Otherwise it converts everything the reader reports ready
         * and returns that count, which can be 0.
         */
        public int available() throws java.io.IOException
        {
            if(mPos < mCount)
                return (mCount - mPos);

            fillBuffer();
            return (mCount - mPos);
        }

        void fillBuffer() throws java.io.IOException
        {
            // Only called once the buffer is fully consumed. Any octets not yet read would be
            // discarded here.
            mPos = 0;
            mCount = 0;
            // Converts only while the reader reports ready, so a refill can yield nothing even
            // before the source ends.
            while(mReader.ready()) {
                int c = mReader.read();
                storage.convertChar(c, this);
            }
        }

        public void writeOctet(int val)
        {
            // Growth is linear by mIncrement. Existing octets are copied into the larger array.
            if(mCount == mCapacity)
                resizeBuffer();

            // Stores the low 8 bits. read() masks with 0xFF to turn them back into 0 to 255.
            mBuffer[mCount++] = (byte)val;
        }

        void resizeBuffer() {
            mCapacity += mIncrement;
            byte[] newBuffer = new byte[mCapacity];
            System.arraycopy(mBuffer, 0, newBuffer, 0, mCount);
            mBuffer = newBuffer;
        }

        public int read() throws java.io.IOException
        {
            // The 0xFF mask stops octets of 0x80 and above from coming back negative and looking
            // like end of stream.
            if(mPos < mCount)
                return mBuffer[mPos++] & 0xFF;

            fillBuffer();

            // An empty refill is reported as end of stream.
            if(mCount == 0)
                return -1;

            return mBuffer[mPos++] & 0xFF;
        }

        /**
         * Copies buffered octets and refills when drained. It stops early when a refill yields
         * nothing, so the result can be less than len, or -1 when nothing was copied.
         */
        public int read(byte[] buf, int off, int len) throws java.io.IOException
        {
            int off2 = off;
            int len2 = len;
            int total = 0;
            int cnt = 0;
            while (len2 > 0) {
                // This is 0 when the buffer is drained, which triggers a refill instead of a copy.
                cnt = Math.min(mCount - mPos, len2);
                if (cnt > 0) {
                    System.arraycopy(mBuffer, mPos, buf, off2, cnt);
                    mPos = mPos + cnt;
                    off2 += cnt;
                    len2 -= cnt;
                    total += cnt;
                } else {
                    fillBuffer();
                    if (mCount == 0)
                        break;
                }
            }
            if (total == 0 && len > 0)
                return -1;
            return total;
        }

        public void close() throws java.io.IOException
        {
            mReader.close();
        }
    }

    /**
     * Encodes one code point in the UTF-8 scheme of up to six octets covering 31 bits. For
     * example, U+00E9 becomes (0xE9 >> 6) | 0xC0 = 0xC3, then (0xE9 & 0x3F) | 0x80 = 0xA9.
     */
    private void convertChar(int character, UTF8ToByteStorage.Writer w) throws java.io.IOException
    {
        // Negative input, including -1 from an exhausted reader, skips every branch and is
        // rejected at the end.
        if ((character >= 0))
        {
            if ((character <= 0x007F))
            {
                w.writeOctet(character);
                return;
            }
            // 0x80 to 0x7FF takes two octets: a 5-bit lead with prefix 110, then 6 bits with
            // prefix 10.
            if ((character <= 0x007FF))
            {
                w.writeOctet(((character >> 0x006) | 0x000C0));
                w.writeOctet(((character & 0x0003F) | 0x000080));
                return;
            }
            // BMP characters outside the surrogate range and below U+FFFE take three octets
            if (((character < 0x0D800) || ((character > 0x0DFFF) && (character < 0x0FFFE))))
            {
                w.writeOctet(((character >> 0x00C) | 0x000E0));
                w.writeOctet((((character >> 0x006) & 0x0003F) | 0x000080));
                w.writeOctet(((character & 0x0003F) | 0x000080));
                return;
            }
            // Surrogates D800 to DFFF and the values FFFE and FFFF are rejected.
            if ((character <= 0x0FFFF)) throw new java.io.UTFDataFormatException("bad UCS-4 character");
            // For example, U+1F600 gives F0 9F 98 80.
            if ((character <= 0x1FFFFF))
            {
                w.writeOctet(((character >> 0x012) | 0x000F0));
                w.writeOctet((((character >> 0x00C) & 0x0003F) | 0x000080));
                w.writeOctet((((character >> 0x006) & 0x0003F) | 0x000080));
                w.writeOctet(((character & 0x0003F) | 0x000080));
                return;
            }
            // Five octets carry 26 bits, with lead prefix 111110.
            if ((character <= 0x3FFFFFF))
            {
                w.writeOctet(((character >> 0x018) | 0x000F8));
                w.writeOctet((((character >> 0x012) & 0x0003F) | 0x000080));
                w.writeOctet((((character >> 0x00C) & 0x0003F) | 0x000080));
                w.writeOctet((((character >> 0x006) & 0x0003F) | 0x000080));
                w.writeOctet(((character & 0x0003F) | 0x000080));
                return;
            }
            // Six octets carry 31 bits, with lead prefix 1111110.
            if ((character <= 0x7FFFFFFF))
            {
                w.writeOctet(((character >> 0x01E) | 0x000FC));
                w.writeOctet((((character >> 0x018) & 0x0003F) | 0x000080));
                w.writeOctet((((character >> 0x012) & 0x0003F) | 0x000080));
                w.writeOctet((((character >> 0x00C) & 0x0003F) | 0x000080));
                w.writeOctet((((character >> 0x006) & 0x0003F) | 0x000080));
                w.writeOctet(((character & 0x0003F) | 0x000080));
                return;
            }
        }
        // Only negative input reaches this point.
        throw new java.io.UTFDataFormatException("bad UCS-4 character");
    }

}
