package com.obvivia.coders.ber;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * OSSRevOutputStream class to write output in a reverse order.
 * <p>OSSRevOutputStream is not thread safe.
 */
public class OSSRevOutputStream extends java.io.OutputStream {

    static int cDEFAULT_CAPACITY = 128;

    /**
     * A negative value is a percentage of the current capacity. -100 doubles the buffer on each
     * overflow.
     */
    static int cDEFAULT_INCREMENT = -100; // percent

    protected OutputStream mSink = null;
    protected byte[] mBuffer;
    protected int capacity = 0;
    protected int sp = 0;
    protected int increment;
    protected Vector mStorage = null;

    static {
        // Optional override of the increment. For example, "50%" gives -50, "4K" gives 4000, "1M"
        // gives 1000000, and "256" gives 256 bytes. Zero, negative or unparsable values are
        // ignored.
        String s = System.getProperty("com.obvivia.ber.out.incr");
        if (s != null) {
            try {
                boolean pct = s.endsWith("%");
                int m = 1;
                if (s.endsWith("M") || s.endsWith("m"))
                    m = 1000000;
                if (s.endsWith("K") || s.endsWith("k"))
                    m = 1000;
                if (m != 1 || pct)
                    s = s.substring(0, s.length() - 1);
                int n = Integer.parseInt(s);
                if (n > 0)
                    if (pct)
                        cDEFAULT_INCREMENT = -n;
                    else
                        cDEFAULT_INCREMENT = n * m;
            }
            catch(NumberFormatException e) {
            }
        }
    }

    /**
     * Construct an output stream with default initial capacity and increment.
     */
    public OSSRevOutputStream(OutputStream out) {
        this(out, cDEFAULT_CAPACITY, cDEFAULT_INCREMENT);
    }

    /** Construct OSSRevOutputStream with buffer and the increment.
     * increment positive number will mean the actual number of bytes.
     * increment negative number will mean the percentage change in size.
     * 
     * @param initialSize   buffer capacity
     * @param   increment   the increment number.
     */
    public OSSRevOutputStream(OutputStream out, int initialSize, int increment) {
        mBuffer = new byte[initialSize];
        capacity = initialSize;
        sp = capacity;
        mSink = out;
        this.increment = increment;
    }

    /**
     * Writes the specified byte to this output stream.
     */
    public void write(int b) {
        if (sp < 1)
            resizeBuffer(1);
        mBuffer[--sp] = (byte)b;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this output stream. 
     */
    public void write(byte[] data, int off, int len) {
        if (sp < len)
            resizeBuffer(len);
        sp -= len;
        System.arraycopy(data, off, mBuffer, sp, len);
    }

    /**
     * Reallocate main buffer on overflow.
     */
    private void resizeBuffer(int len) {
        // Growth is the increment, or a percentage of capacity, but never less than the shortfall.
        // For example, with capacity 128, sp 0 and -100, a 1-byte write grows the buffer to 256
        // and moves the data to [128,256), with sp at 128.
        int n, c = len - this.sp;
        // if c > 0 we have an overflow.
        if (increment > 0)
            n = increment;
        else
            n = (int)(((long)capacity * -increment) / 100) ;
        if (c > n)
            n = c;
        // number of possibly filled bytes.
        c = capacity - this.sp;
        int newSp;

        int origSp = this.sp;
        newSp = (capacity += n);
        newSp -= c;

        // sp moves by the same growth amount, because existing data is copied to the end of the
        // new buffer.
        this.sp += n;
        byte[] newBuf = new byte[capacity];
        if (c > 0)
            System.arraycopy (mBuffer, origSp, newBuf, newSp, c);
        mBuffer = newBuf;
    }

    /**
     * Flush buffered bytes to the sink output.
     * 
     * @exception   IOException if an I/O error occurs
     */
    public void flush() throws IOException {
        try {
            if (mStorage == null) {
                // Buffered bytes are sent to the sink only when mStorage is null.
                mSink.write(mBuffer, sp, capacity - sp);
            }
            mSink.flush();
        }
        finally {
            // The stream is emptied even when the sink throws.
            reset();
        }
    }

    /**
     * Resets stream and empties buffer.
     */
    public void reset() {
        // Drops buffered data but keeps the grown buffer.
        sp = capacity;
    }

    /**
     * Open stream.
     */
    public void open(OutputStream dst) {
        // Data not yet flushed is discarded when a new sink is opened.
        reset();
        mSink = dst;
    }
}
