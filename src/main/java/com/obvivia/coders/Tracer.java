package com.obvivia.coders;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Base class for tracers that print coding events.
 */
public abstract class Tracer
{
    protected PrintWriter mOut;
    protected int mIndentWidth;
    protected int mLeftMargin;
    protected int mAsn1Chop;
    protected boolean mTraceExceptions;
    protected int mIndentLevel;

    protected Tracer () {
        // By default output goes to System.out.
        this (System.out);
    }

    protected Tracer (PrintStream out) {
        // Autoflush is on, so each println is flushed.
        this (new PrintWriter (out, true));
    }

    protected Tracer (PrintWriter out) {
        // Defaults are set first so the properties below can override them.
        mOut = null;
        mIndentWidth = 2;
        mLeftMargin = 0;
        mAsn1Chop = 35;
        mTraceExceptions = false;
        mIndentLevel = 0;

        // The "tracer.exceptiontrace" system property can turn exception tracing on, but
        // oss.tracer.ExceptionTrace, applied next, takes precedence when present.
        String property = System.getProperty ("tracer.exceptiontrace");
        
        if (property != null && property.equalsIgnoreCase ("on")) 
            mTraceExceptions = true;

        // A non-numeric limit or width makes Integer.parseInt throw NumberFormatException out of
        // the constructor.
        applyProperties(System.getProperties());

        mOut = out;
    }

    /**
     * Receives a trace event.
     */
    public abstract void trace (TraceEvent ev);

    // a list of known properties to check and use
    static private final String cKNOWN_PROPERTIES [] = {
        "oss.tracer.TruncationLimit",
        "oss.tracer.IndentWidth",
        "oss.tracer.ExceptionTrace",
    };

    /**
     * The position in cKNOWN_PROPERTIES selects the switch case, so adding a name needs a matching
     * case here and in applyProperties; otherwise IndexOutOfBoundsException is thrown.
     */
    public Properties getProperties ()
    {
        Properties propOut = new Properties ();
        String value;
        for (int i=0; i < cKNOWN_PROPERTIES.length; i++) {
            switch (i) {
            case 0:
                value = Integer.toString (getTruncationLimit ());
                break;
            case 1:
                value = Integer.toString (getIndentWidth ());
                break;
            case 2:
                value = mTraceExceptions ? "on" : "off";
                break;
            default:
                throw new IndexOutOfBoundsException ();
            }
            propOut.setProperty (cKNOWN_PROPERTIES [i], value);
        }
        return propOut;
    }

    /**
     * Passes in a list of properties.  This tracer ignores any that it doesn't
     * understand.
     */
    public void setProperties (Properties props)
    {
        applyProperties (props);
    }

    private void applyProperties (Properties props)
    {
        // Null props change nothing; names that are absent keep their current values.
        if (props == null)
            return;

        String name, value;
        for (int i=0; i < cKNOWN_PROPERTIES.length; i++) {
            name = cKNOWN_PROPERTIES [i];
            value = props.getProperty (name);
            if (value == null) {
                continue;
            }
            switch (i) {
            case 0:
                setTruncationLimit (Integer.parseInt (value));
                break;
            case 1:
                setIndentWidth (Integer.parseInt (value));
                break;
            case 2:
                mTraceExceptions = value.equalsIgnoreCase ("on");
                break;
            default:
                throw new IndexOutOfBoundsException ();
            }
        }
    }

    /**
     * Resets the tracer to a fresh start.
     */
    protected void reset ()
    {
        mIndentLevel = 0;
    }

    /**
     * Called when we open the tracer.
     */
    public void open ()
    {
        reset ();
    }

    /**
     * Called when we close the tracer.
     */
    public void close ()
    {
        // Only close flushes the output; open does not.
        reset ();
        mOut.flush ();
    }

    /**
     * Gets the number of spaces that should appear at each new
     * indentation level.
     */
    public int getIndentWidth ()
    {
        return mIndentWidth;
    }

    /**
     * Sets the number of spaces to appear at one indentation level.
     */
    public void setIndentWidth (int width)
    {
        mIndentWidth = width;
    }

    /**
     * Gets the number of leading spaces that we indent at the lowest 
     * (outermost) level.
     */
    public int getLeftMargin ()
    {
        return mLeftMargin;
    }

    /**
     * Sets the left margin.
     */
    public void setLeftMargin (int size)
    {
        mLeftMargin = size;
    }

    /**
     * Gets the truncation limit for traced ASN.1 values.
     */
    public int getTruncationLimit ()
    {
        return mAsn1Chop;
    }

    /**
     * Sets the truncation limit for traced ASN.1 values.
     */
    public void setTruncationLimit (int amount)
    {
        mAsn1Chop = amount;
    }

    /**
     * Gets the underlying {@link java.io.PrintWriter}.
     */
    public PrintWriter getOut ()
    {
        return mOut;
    }

    /**
     * Sets the underlying {@link java.io.PrintWriter}.
     */
    public void setOut (PrintWriter out)
    {
        mOut = out;
    }

    /**
     * Checks if exception tracing is enabled.
     */
    public boolean exceptionTracingEnabled ()
    {
        return mTraceExceptions;
    }

    /**
     * Returns the current indentation level that this tracer is at.
     */
    public int getIndentLevel ()
    {
        return mIndentLevel;
    }

    /**
     * Starts a new line.
     */
    protected void newline ()
    {
        // Ends the current line and indents the next one to the current level.
        mOut.println ();
        indentline ();
    }

    /**
     * Begin a new indented line.
     */
    protected void indentline ()
    {
        // For example, a margin of 4 at level 3 with width 2 gives 4 + 3 * 2 = 10 spaces.
        int indentation = mLeftMargin + mIndentLevel * mIndentWidth;
        for (int i=0; i < indentation; i++) {
            mOut.print (' ');
        }
    }

    
}
