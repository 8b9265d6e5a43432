package com.obvivia.asn1;

/**
 * The ObjectStorage interface asserts that objects implementing this interface
 * have implementations appropriate for storing objects, such as the elements of
 * a huge SEQUENCE OF or SET OF, on object writers and reading them from object
 * readers.
 */

public interface ObjectStorage extends Storage
{
    // Returns an object writer for storing objects into this Storage object
    ObjectWriter getWriter(boolean isNested) throws StorageException;

    // Returns an object reader for reading objects from this Storage object
    ObjectReader getReader() throws StorageException;
}
