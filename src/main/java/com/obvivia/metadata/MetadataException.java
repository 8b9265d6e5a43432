package com.obvivia.metadata;

/**
 * Thrown when static metadata cannot be retrieved, for example when the class named by a
 * {@linkplain TypeInfoRef} cannot be loaded or has no static type information.
 */
public class MetadataException extends Exception {

    /**
     * Creates a new instance with the specified message.
     *
     * @param message text describing the failure.
     */
    public MetadataException(String message) {
        super(message);
    }
}
