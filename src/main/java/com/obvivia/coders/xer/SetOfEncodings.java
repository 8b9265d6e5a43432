package com.obvivia.coders.xer;

import com.obvivia.asn1.ByteStorage;
import com.obvivia.asn1.StorageException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class provides a mechanism for enforcing lexicographical ordering of a
 * set of encodings. An instance of this class shadows the encodings that are
 * part of the set and records the offsets of the set elements in the
 * underlying buffer. The elements are then written to the target writer in
 * sorted order.
 */

public class SetOfEncodings extends XerWriter {
    protected int[] mStartTagOffset; // offset to the start tag for each encoding
    protected int[] mEncodingOffset; // offset to the actual encoding of the xer value for each encoding
    protected int[] mEncodingLength; // length of the actual encoding of the xer value for each encoding
    protected Vector mStorage; // reference to any external storage
    protected int[] mStorageCount; // size of the storage vector at the beginning of each encoding
    protected int mLastEndTagOffset;
    protected ByteArrayOutputStream mBuf;
    protected byte[] mEncodings; // all encodings combined
    protected int mSize;
    protected XerWriter mTarget; // output writer
    protected String mDelimiter;

    /**
     * Create a set or sequence-of encodings holder
     *
     */
    public SetOfEncodings(XerWriter target, int size, String delimiter) {
        // The writer buffers into its own ByteArrayOutputStream, so every element can be held back
        // and then emitted in sorted order.
        super(new ByteArrayOutputStream());
        mBuf = (ByteArrayOutputStream) mSink;
        // Both offset arrays get one extra slot. markElement runs after each element and writes
        // index mSize + 1, so after size elements slot size holds the end of the last one.
        mStartTagOffset = new int[size + 1];
        mEncodingOffset = new int[size + 1];
        mEncodingLength = new int[size];
        mLastEndTagOffset = 0;
        mTarget = target;
        mDelimiter = delimiter;
        mSize = 0;
    }

    /**
     * Mark the beginning of the next set element. This method records the
     * starting location of an element's start tag and its contents.
     */
    public void markElement() {
        // At this point mSize still indexes the element just finished. With a delimiter, the
        // length is set only if a start tag was flushed for this element; otherwise it stays 0.
        // The compared content runs from the content offset up to the start of the last end tag.
        if (mEncodingOffset[mSize] != 0 || mDelimiter == null) {
            mEncodingLength[mSize] = mLastEndTagOffset - mEncodingOffset[mSize];
        }
        // The output position is the bytes already in mBuf plus mBufPos. It becomes the start of
        // the next element.
        mStartTagOffset[++mSize] = mBuf.size() + mBufPos;
        if (mDelimiter == null) {
            // Without a delimiter, the whole element, tags included, is the compared content.
            mEncodingOffset[mSize] = mStartTagOffset[mSize];
        }
        if (mStorage != null) {
            // Allocated only once external storage is attached. Each slot holds how many storage
            // entries existed when that element was marked.
            if (mStorageCount == null) {
                mStorageCount = new int[mStartTagOffset.length];
            }
            mStorageCount[mSize] = mStorage.size();
        }
    }

    public void flushStartTag() throws IOException {
        super.flushStartTag();
        if (mDelimiter != null) {
            // Only the first start tag of an element sets the content offset. Nested start tags
            // leave it alone because it is already non-zero.
            if (mEncodingOffset[mSize] == 0) {
                mEncodingOffset[mSize] = mBuf.size() + mBufPos;
            }
        }
    }

    public void endTag(String name) throws IOException {
        // Recorded before the tag is written, so the offset points at the end tag itself and the
        // tag stays out of the compared content.
        mLastEndTagOffset = mBuf.size() + mBufPos;
        super.endTag(name);
    }

    /**
     * Flush the set encodings in proper order to the destination stream
     */
    public void flush() throws IOException {
        // Must come first, so pending bytes reach mBuf before toByteArray copies it.
        super.flush();
        // Copy the buffer to the array
        mEncodings = mBuf.toByteArray();
        // Order the encodings and write
        int[] order = new int[mSize];
        // Sorting permutes indexes only. The bytes stay where they are, and each element is then
        // written whole, tags included.
        for (int i = 0; i < mSize; i++) {
            order[i] = i;
        }
        sortEncodings(order);
        for (int i = 0; i < mSize; i++) {
            flush(order[i]);
        }
    }

    /**
     * Flush a single encoding to the destination stream
     *
     * @param encoding - the encoding index
     */
    public void flush(int encoding) throws IOException {
        // An element spans from its own start offset to the next element's start. Anything written
        // after one markElement and before the next travels with that element.
        int startOffset = mStartTagOffset[encoding];
        int endOffset = mStartTagOffset[encoding + 1];

        if (!hasByteStorage(encoding)) // no external storage
        {
            // Write out the encoding
            mTarget.write(mEncodings, startOffset, endOffset - startOffset);
        } else // has external storage
        {
            // Write out the encoding
            mTarget.write(mEncodings, startOffset, endOffset - startOffset);
        }
    }

    /**
     * Sort the encodings in lexicographical order using a shell sort with
     * Fibonacci gaps.
     *
     * @param order - an array of indirected element encoding indicies
     * @exception IOException -
     *                File I/O error.
     */
    void sortEncodings(int[] order) throws IOException {
        int N = order.length;
        int i, j, h = 1, next, v;
        // Find the largest pair of Fibonacci gaps
        for (next = 2; next <= N; next += h) {
            // h and next grow as consecutive Fibonacci numbers until next exceeds N. For N = 5 the
            // loop ends with h = 8 and next = 13.
            h += next;
        }
        // Step back through the Fibonacci gaps until the gap becomes zero
        while ((h -= next -= h) != 0) {
            for (i = h; i < N; i++) {
                // Gapped insertion: v is held while larger elements h apart move up by one gap.
                v = order[j = i];
                while (j >= h && cmpEncodings(order[j - h], v) > 0) {
                    order[j] = order[j - h];
                    j -= h;
                }
                if (i != j) {
                    order[j] = v;
                }
            }
        }
    }

    /*
     * Iterates through a single encoding byte-by-byte, including data in all
     * associated storage.
     */
    class ByteIterator {
        private InputStream reader;
        private int bytesToRead;
        private int curOctet, lastOctet;
        private int curEntry, lastEntry;
        private int bound;
        private StorageEntry entry;

        protected void nextEntry() {
            // Entries from curEntry up to lastEntry belong to this element. An entry's position is
            // the buffer offset where its stored bytes are spliced in, so buffer bytes are
            // returned only up to that bound. After the last entry, the bound is the end of the
            // content.
            if (curEntry < lastEntry) {
                entry = (StorageEntry) SetOfEncodings.this.mStorage
                        .elementAt(curEntry);
                bound = entry.getPos();
                curEntry++;
            } else {
                entry = null;
                bound = lastOctet;
            }
        }

        void begin(int encoding) {
            // Only the content region is walked, not the surrounding tags, which matches the
            // in-memory comparison.
            curOctet = mEncodingOffset[encoding];
            lastOctet = curOctet + mEncodingLength[encoding];

            if (hasByteStorage(encoding)) {
                curEntry = mStorageCount[encoding];
                lastEntry = mStorageCount[encoding + 1];

                // Find the first entry with data
                nextEntry();
            } else {
                bound = lastOctet;
                entry = null;
            }
        }

        /**
         * Returns buffer bytes up to the bound, then the stored bytes of the pending entry, then
         * moves on to the next entry. -1 marks the end; it is lower than any byte, so a prefix
         * compares as smaller.
         */
        int next() throws IOException {
            while (true) {
                // If there is a reader open, read the next octet
                if (reader != null) {
                    // Are there data characters to read?
                    if (bytesToRead > 0) {
                        // Exactly getSize bytes are taken from each stream. A stream that ends
                        // sooner raises EOFException.
                        bytesToRead--;
                        int c = reader.read();
                        if (c != -1) {
                            return c;
                        }
                        throw new EOFException();
                    }

                    // Otherwise, move to the next entry
                    try {
                        reader.close();
                        nextEntry();
                    } finally {
                        // The reader is cleared even when close fails, so terminate does not close
                        // it a second time.
                        reader = null;
                    }
                }
                // If there is still data in the buffer, return it
                if (curOctet < bound) {
                    return mEncodings[curOctet++] & 0xff;
                }
                // If there is data to be read, open the next stream
                if (entry != null) {
                    ByteStorage storage = entry.getRef();
                    bytesToRead = (int) storage.getSize();
                    reader = storage.getReader();
                } else {
                    // No data to be read
                    break;
                }
            }
            return -1;
        }

        /**
         * Close the reader being used if there is one
         *
         * @exception IOException -
         *                File I/O error.
         */
        void terminate() throws IOException {
            if (reader != null) {
                try {
                    reader.close();
                } finally {
                    reader = null;
                }
            }
        }
    }

    // Keep two iterator instances to avoid creating new ones.
    // Need 2 for comparison and only 2 can be allocated within the
    // life of each, so we use a flipflop.
    private ByteIterator[] mIterators;
    private int mIterator = 0;

    // Get the next iterator
    ByteIterator byteIterator(int encoding) {
        // Two instances alternate. cmpEncodings takes two in a row, so its two iterators are
        // always distinct objects; a third call would reuse the first.
        if (mIterators == null) {
            mIterators = new ByteIterator[2];
        }
        if (mIterators[mIterator] == null) {
            mIterators[mIterator] = new ByteIterator();
        }
        ByteIterator result = mIterators[mIterator];
        result.begin(encoding);
        // Adjust the next holder index
        mIterator = (mIterator + 1) & 1;
        return result;
    }

    // Whether the encoding refers to any external storage
    boolean hasByteStorage(int encoding) {
        return mStorageCount != null
                && mStorageCount[encoding + 1] - mStorageCount[encoding] > 0;
    }

    // Compare two encoding and return <0 (index1 first), 0 (equal), or >0 (index2 first).
    int cmpEncodings(int index1, int index2) throws IOException {
        // If any of the encodings contain external storage,
        // we have to use input streams for them
        if (hasByteStorage(index1) || hasByteStorage(index2)) {
            ByteIterator i1 = null, i2 = null;
            try {
                i1 = byteIterator(index1);
                i2 = byteIterator(index2);
                while (true) {
                    int c1 = i1.next();
                    int c2 = i2.next();
                    if (c1 != c2) {
                        return c1 < c2 ? -1 : 1;
                    }
                    if (c1 == -1) {
                        break;
                    }
                }
                return 0;
            } finally {
                // Close failures are swallowed, so they cannot replace the comparison result or an
                // exception already in flight.
                if (i1 != null) {
                    try {
                        i1.terminate();
                    } catch (Exception x) {
                    }
                }
                if (i2 != null) {
                    try {
                        i2.terminate();
                    } catch (Exception x) {
                    }
                }
            }
        }
        // No external storage. The encodings are compared for the length of
        // the shorter one; if that part is equal, the shorter one is less.
        int len1 = mEncodingLength[index1];
        int len2 = mEncodingLength[index2];
        // For "ab" against "abc", len is 2 and cmp is -1. The two bytes match, so -1 is returned.
        int len = len1;
        int cmp = 0;
        if (len1 < len2) {
            cmp = -1;
        } else if (len1 > len2) {
            cmp = 1;
            len = len2;
        }
        // Compare the encodings
        int offset1 = mEncodingOffset[index1];
        int offset2 = mEncodingOffset[index2];
        for (int i = 0; i < len; i++) {
            // Bytes are compared as unsigned values 0..255, so bytes above 0x7F sort after ASCII.
            int c1 = mEncodings[offset1++] & 0xff;
            int c2 = mEncodings[offset2++] & 0xff;
            if (c1 != c2) {
                return (c1 < c2) ? -1 : 1;
            }
        }
        return cmp;
    }

    public static final class StorageEntry {
        private int mPos;

        private ByteStorage mRef;

        private int mOffset;

        private long mLen;

        private boolean mDelete;

        StorageEntry(ByteStorage ref, int offset, long len, int pos,
                     boolean delete) {
            mRef = ref;
            mOffset = offset;
            mLen = len;
            mPos = pos;
            mDelete = delete;
        }

        public ByteStorage getRef() {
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
        }

        public void setPos(int pos) {
            mPos = pos;
        }

        public boolean needDelete() {
            return mDelete;
        }

        public void flush(OutputStream writer) throws IOException {
            // Determine the actual length of the value
            getLength();
            // A negative length stands for the rest of the storage after the offset.
            if (mLen < 0) {
                mLen = mRef.getSize() - mOffset;
            }
            InputStream reader = null;
            try {
                reader = mRef.getReader();

                // Skip to the actual offset
                if (mOffset > 0) {
                    // Skips mOffset bytes one at a time. A storage shorter than the offset raises
                    // EOFException.
                    for (int i = 0; i < mOffset; i++) {
                        if (reader.read() == -1) {
                            throw new EOFException();
                        }
                    }
                }
                // Now write the octets
                for (int i = 0; i < mLen; i++) {
                    int c = reader.read();
                    if (c == -1) {
                        throw new EOFException();
                    }
                    writer.write(c);
                }
            } catch (StorageException x) {
                // A StorageException is reported as an IOException carrying its text.
                throw new IOException(x.toString());
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        public void delete() {
            // Only entries created with the delete flag release their storage. mRef is cleared
            // even if deallocate throws, so later calls do nothing.
            if (mDelete) {
                if (mRef != null) {
                    try {
                        mRef.deallocate();
                    } finally {
                        mRef = null;
                    }
                }
            }
        }
    }
}
