package com.obvivia.asn1;

import java.io.IOException;

/**
 * The XERWriter interface is implemented by the writers of the XER and E-XER
 * coders. It is what a value that implements {@link XERCoderInterface} writes
 * its own XML content to.
 */
public interface XERWriter
{
    /**
     * Writes a string of XML text, converting it into UTF-8.
     *
     * @param str the text.
     * @exception IOException on error.
     */
    public void write(String str) throws IOException;
}
