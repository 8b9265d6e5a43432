package com.obvivia.asn1;

/**
    Allocates Storage objects that can be passed as buffers to an
    encode or decode call, and disposes of them when closed.
*/
public interface StorageManager
{
    /**
     * Accepted values for the storageType argument of allocate, one each for byte, char and object
     * storage.
     */
    public static final int STORAGE_BYTES = 0;
    public static final int STORAGE_CHARS = 1;
    public static final int STORAGE_OBJECTS = 2;

    /**
        Allocates a new Storage object.
    @param storageType The kind of storage to allocate.
    @return The newly created Storage object.
    @exception StorageException if a Storage object cannot be allocated.
    */
    public Storage allocate(int storageType) throws StorageException;
    /**
        Closes the Storage Manager object, and dispose of all Storage
        objects created by this Storage Manager object.
    @exception StorageException
    */
    public void close() throws StorageException;
}
