package com.obvivia.asn1;

/**
 * The Storage interface asserts that objects implementing this interface hold the
 * contents of a huge value outside the Java heap. Storage objects are allocated by
 * a {@link StorageManager}; {@link ByteStorage}, {@link CharStorage} and
 * {@link ObjectStorage} give access to their contents.
 */

public interface Storage extends java.io.Serializable
{
    // Returns the size of the contents: the number of bytes, characters or
    // objects stored
    long getSize();

    // Releases the Storage object and its contents
    void deallocate() throws StorageException;

    // Returns a new Storage object holding a copy of the contents
    Storage copy() throws StorageException;
}
