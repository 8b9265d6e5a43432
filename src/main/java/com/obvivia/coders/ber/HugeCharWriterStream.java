package com.obvivia.coders.ber;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class HugeCharWriterStream extends OutputStream {
    protected Writer mWriter;


    public HugeCharWriterStream(Writer wtr){
    	mWriter = wtr;
    }

    /**
     * Each byte (the low eight bits of c, as OutputStream requires) is passed on as one
     * character, with no decoding.
     */
    public void write(int c) throws IOException {
    	mWriter.write(c & 0xFF);
	}
}
