package com.obvivia.asn1;

import java.io.IOException;

/**
 * The XERCoderInterface interface is implemented by user classes that write
 * their own XML content. With the option enabled
 * ({@link Coder#enableXERCoderInterface}), the XER and E-XER encoders let such
 * a value write the content between its tags instead of encoding it.
 */
public interface XERCoderInterface
{
    /**
     * Writes the XML content of this value.
     *
     * @param writer the writer of the encoder.
     * @exception IOException on error.
     */
    public void encode(XERWriter writer) throws IOException;
}
