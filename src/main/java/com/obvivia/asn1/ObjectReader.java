package com.obvivia.asn1;

/**
 * An interface for reading encoded objects, along with their
 * length, from a stream.
 */
public interface ObjectReader
{
    /**
     * Reads an encoded object with length from an input stream.
     * 
     * @return Object which was read from the stream.
     * @exception StorageException if the object was not successfully read
     * from the stream.
     */
   public Object readObject() throws StorageException;

   /**
    * Retrieves a boolean value denoting if more objects exist on the stream
    * to be read.
    *
    * @return true if the stream has more objects.
    */
   public boolean hasMoreObjects();
       
   /**
    * Signals the reader to close access to the stream.
    * @exception StorageException if the reader does not properly close the
    * stream.
    */
   public void close()  throws StorageException;
}
