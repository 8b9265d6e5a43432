package com.obvivia.coders.xer;

import com.obvivia.coders.DecoderException;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.UTF8Reader;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * A raw, very basic input stream that pads the InputStream approach
 * so we can raise an Input Exception when reading a char appears to be not-allowed.
 */
public class XerReader extends InputStream {
    public XerReader(InputStream ins) {
        mIn = ins;
    }

    public int read() throws IOException {
        return mIn.read();
    }

    /**
     * Returns one UTF-8 decoded character. End of input is raised as _more_input, so this method
     * never returns -1.
     */
    public int getChar() throws DecoderException, IOException {
        int c = UTF8Reader.readChar(this);

        if (c == -1) {
            throw new DecoderException(ExceptionDescriptor._more_input, null);
        }

        return c;
    }
    
    /**
     * Does nothing; marking has no effect on this reader.
     */
    public void setMark() {}
    
    protected InputStream mIn;
}
