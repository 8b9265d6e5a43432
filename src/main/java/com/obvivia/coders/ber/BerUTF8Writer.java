package com.obvivia.coders.ber;

import com.obvivia.util.UTF8Writer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * UTF-8 writer that emits the bytes of each character to the wrapped stream.
 * 
 */
class BerUTF8Writer extends UTF8Writer {
    private OutputStream out = null;
    private int nBytes = 0;
    private int nWidth = 0;
    /**
     * Six octets are enough for the longest sequence that this buffer accepts per character.
     */
    private byte [] buf = new byte[6];

    /* Creates a new UTF-8 output stream to write
     * to the specified output stream. */
    BerUTF8Writer(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes the specified byte to this output stream. 
     */
    public final void write(int b) throws IOException {
        // Collects the bytes of the current character in the buffer
        // rather than writing to the actual stream.
        buf[nWidth++] = (byte)b;
    }
    
    final int getBytesWritten() {
        return nBytes;
    }

    /**
     * Writes a character to this output stream. 
     * @return  the number of bytes written to this stream
     */
    public int writeChar(int ch) throws IOException {
        // Must be cleared before every character. Octets reach buf through write(int) while
        // super.writeChar runs.
        nWidth = 0;
        super.writeChar(ch);
        if (nWidth == 1)
            out.write(buf[0]);
        else
            out.write(buf, 0, nWidth);
        // nBytes adds up the octets of all characters. It is the length that encode reports.
        nBytes += nWidth;
        return nWidth;
    }
}
