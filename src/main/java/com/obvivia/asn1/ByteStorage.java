package com.obvivia.asn1;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ByteStorage interface asserts that objects implementing this interface
 * have implementations appropriate for storing bytes on unpadded output streams
 * and reading them from unpadded input streams.
 */

public interface ByteStorage extends Storage
{
    // Returns an unpadded output stream for writing bytes into this Storage object
    OutputStream getWriter(boolean isNested) throws StorageException;

    // Returns an unpadded input stream for reading bytes from this Storage object
    InputStream getReader() throws StorageException;

    // Loads the ByteStorage object from the input stream for the
    // indicated length
    void load(InputStream bytes,
              long numbits,
              boolean isNested) throws StorageException;

}
