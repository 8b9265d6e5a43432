package com.obvivia.asn1;

import java.io.Reader;
import java.io.Writer;

/**
 * The CharStorage interface asserts that objects implementing this interface
 * have implementations appropriate for storing characters on unpadded writers
 * and reading them from unpadded readers.
 */

public interface CharStorage extends Storage
{
    // Returns an unpadded character writer for storing characters into the
    // Storage object
    Writer getWriter(boolean isNested) throws StorageException;

    // Returns an unpadded character reader for reading characters from the
    // Storage object
    Reader getReader() throws StorageException;
}
