package com.obvivia.asn1;

/**
    Exception thrown if a Storage class object fails to allocate memory.
<p>
@see Storage
@see StorageManager
*/
public class  StorageException extends RuntimeException
{
    /**
        Allocates a new <code>StorageException</code> object with no detail message.
    */
    public StorageException()
    {
        // This extends RuntimeException, so callers of StorageManager.allocate and close are not
        // forced to catch it.
        super();
    }


    /**
        Allocates a new <code>StorageException</code> object with the
        specified detail message.
    @param message  The detail message.
    */
    public StorageException(String message)
    {
        super(message);
    }
}
