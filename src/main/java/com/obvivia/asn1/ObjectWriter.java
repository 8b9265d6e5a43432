package com.obvivia.asn1;

/**
 * An interface for writing encoded objects, along with their
 * length, onto a stream.
 */
public interface ObjectWriter
{
   /**
    * Writes an encoded object with length to an output stream.
    * 
    * @param obj Object to write to the stream.
    * @exception StorageException if the object was not successfully written
    * to the stream.
    */
   public void writeObject(Object obj) throws StorageException;
    
   /**
    * Signals the writer to close access to the stream.
    * @exception StorageException if the writer does not properly close the
    * stream.
    */
   public void close() throws StorageException;
}
