package com.obvivia.util;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1printer.DataPrinter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * DataPrinter wrapper that simulates a PrintWriter interface, while allowing 
 * for the printing of ASN.1 data through the overloaded {@link #print(Object)}
 * and {@link #print(AbstractData)} methods.  The default behavior inherited
 * from PrintWriter is to write out the string representation of the ASN.1 
 * object; but in this class, this behavior can be overridden to print
 * the ASN.1 representation.  In addition to the standard PrintWriter class,
 * options from DataPrinter can also be inspected or set.
 */
public class ASN1PrintWriter extends PrintWriter
{
    /**
     * Created by every constructor and never replaced, so the option accessors and
     * print(AbstractData) use it without a null check.
     */
    protected DataPrinter mPrinter = null;
    /**
     * Cleared by each print(AbstractData) and set by its catch; no other method in this class
     * assigns it.
     */
    protected String mLastError = null;
    

    /**
     * Create an ASN1PrintWriter attached to System.out
     */
    public ASN1PrintWriter()
    {
        // Only this constructor passes autoFlush true, so console output is flushed on each
        // println. The other single-argument constructors leave flushing to the caller.
        super(System.out, true);
        mPrinter = new DataPrinter();
        // Every constructor clears cPRINT_TERMINATING_NEWLINE right after creating the printer; a
        // new constructor has to do the same to behave like the others.
        mPrinter.clearOption(DataPrinter.cPRINT_TERMINATING_NEWLINE);
    }

    
    /**
     * Create an ASN1PrintWriter attached to the specified 
     * OutputStream.
     *
     * @param stream OutputStream to be attached to this writer
     */
    public ASN1PrintWriter(OutputStream stream)
    {
        super(stream);
        mPrinter = new DataPrinter();
        mPrinter.clearOption(DataPrinter.cPRINT_TERMINATING_NEWLINE);
    }
    

    /**
     * Create an ASN1PrintWriter attached to the specified
     * OutputStream between the print statements.
     *
     * @param stream OutputStream to be attached to this writer  
     * @param autoFlush when true, the ASN1PrintWriter's flush method
     *                  is invoked by all print and println methods
     */
    public ASN1PrintWriter(OutputStream stream,
                           boolean autoFlush)
    {
        super(stream, autoFlush);
        mPrinter = new DataPrinter();
        mPrinter.clearOption(DataPrinter.cPRINT_TERMINATING_NEWLINE);
    }
    
    
    /**
     * Create an ASN1PrintWriter attached to the specified Writer
     * object.
     *
     * @param writer Writer to be attached to this writer
     */
    public ASN1PrintWriter(Writer writer)
    {
        super(writer);
        mPrinter = new DataPrinter();
        mPrinter.clearOption(DataPrinter.cPRINT_TERMINATING_NEWLINE);
    }
    
    
    /**
     * Create an ASN1PrintWriter attached to the specified Writer
     * object.
     *
     * @param writer Writer to be attached to this writer
     * @param autoFlush when true, this writer's flush method is
     *                  invoked by the print and println methods
     */
    public ASN1PrintWriter(Writer writer,
                           boolean autoFlush)
    {
        super(writer, autoFlush);
        mPrinter = new DataPrinter();
        mPrinter.clearOption(DataPrinter.cPRINT_TERMINATING_NEWLINE);
    }
    
    
    /**
     * See {@link DataPrinter.setTruncationLimit}.
     *
     * @param value truncation limit to set
     */
    public void setTruncationLimit(int value)
    {
        mPrinter.setTruncationLimit(value);
    }


    /**
     * See {@link DataPrinter.getTruncationLimit}.
     *
     * @return truncation limit
     */
    public int getTruncationLimit()
    {
        return(mPrinter.getTruncationLimit());
    }

    
    /**
     * See {@link DataPrinter.setIndentWidth}.
     *
     * @param width indent width to set
     */
    public void setIndentWidth(int width)
    {
        mPrinter.setIndentWidth(width);
    }


    /**
     * See {@link DataPrinter.getIndentWidth}.
     *
     * @return indent width
     */
    public int getIndentWidth()
    {
        return(mPrinter.getIndentWidth());
    }

    
    /**
     * See {@link DataPrinter.clearOption}.
     */
    public void enableMultilinePrinting()
    {
        // cLINEAR has the inverted sense: clearing it turns multiline printing on, and setting it
        // turns it off.
        mPrinter.clearOption(DataPrinter.cLINEAR);
    }


    /**
     * See {@link DataPrinter.setOption}.
     */
    public void disableMultilinePrinting()
    {
        mPrinter.setOption(DataPrinter.cLINEAR);
    }
    

    /**
     * See {@link DataPrinter.getOption}.
     *
     * @return true if multiline printing is enabled, false otherwise
     */
    public boolean isMultilinePrintingEnabled()
    {
        // Reports the inverse of cLINEAR to match the enable and disable methods above.
        return(mPrinter.getOption(DataPrinter.cLINEAR) == false);
    }
   

    /**
     * See {@link DataPrinter.setOption}.  When enabled, the 
     * printed form of non-extensible CHOICE values will have the 
     * alternative name and the value separated by a " = " 
     * assignment symbol instead of a colon and space ": ".
     */
    public void enablePrintingAsValueAssignment()
    {
        mPrinter.setOption(DataPrinter.cPRINT_VALUE_ASSIGNMENT);
    }


    /**
     * See {@link DataPrinter.clearOption}.
     */
    public void disablePrintingAsValueAssignment()
    {
        mPrinter.clearOption(DataPrinter.cPRINT_VALUE_ASSIGNMENT);
    }
    

    /**
     * See {@link DataPrinter.getOption}.
     *
     * @return true if printing as value assignment is enabled, false otherwise
     */
    public boolean isPrintingAsValueAssignmentEnabled()
    {
        return(mPrinter.getOption(DataPrinter.cPRINT_VALUE_ASSIGNMENT));
    }
    

    /**
     * See {@link DataPrinter.clearOption}.
     */
    public void enableDebugging()
    {
        // cENABLE_EXCEPTIONS is inverted too: it is cleared to enable debugging and set to
        // disable it.
        mPrinter.clearOption(DataPrinter.cENABLE_EXCEPTIONS);
    }


    /**
     * See {@link DataPrinter.setOption}.
     */
    public void disableDebugging()
    {
        mPrinter.setOption(DataPrinter.cENABLE_EXCEPTIONS);
    }
    

    /**
     * See {@link DataPrinter.getOption}.
     *
     * @return true if debugging is enabled, false otherwise
     */
    public boolean isDebuggingEnabled()
    {
        return(mPrinter.getOption(DataPrinter.cENABLE_EXCEPTIONS)
                    == false);
    }
    

    /**
     * Cause the ASN.1 value normally printed using its string representation
     * to be printed using the DataPrinter interface.
     *
     * @see DataPrinter#print(AbstractData)
     *
     * @param value AbstractData object to be printed
     */
    public void print(AbstractData value)
    {
        mLastError = null;
        try {
            // The printer writes into this writer, so its output goes through the same buffer and
            // autoflush setting as the inherited print methods.
            mPrinter.print(value, this);
        }
        catch (Exception e) {
            // Exceptions are not rethrown, as with PrintWriter itself. The failure shows through
            // checkError(), and its text through getLastError().
            mLastError = e.toString();
            this.setError();
        }
    }


    /**
     * Forward all non-ASN.1 objects to the default implementation, 
     * while calling {@link #print(AbstractData)} for ASN.1 objects.  
     * To print all objects using DataPrinter use the 
     * {@link #print(AbstractData)} method directly.
     *
     * @see DataPrinter#print(AbstractData)
     *
     * @param object Object to be printed
     */
    public void print(Object object)
    {
        // Overload selection is by static type, so an AbstractData passed as Object is caught here
        // and still goes through the DataPrinter. A null fails the instanceof test and is printed
        // by PrintWriter as "null".
        if (object instanceof AbstractData) {
            this.print((AbstractData)object);
        }
        else {
            super.print(object);
        }
    }


    /**
     * Get the error message describing the last print error.  This
     * method only works when an error occurs during the call to the
     * {@link #print} method.  A return value of <i>null</i> indicates 
     * that the last print statement was error-free.
     *
     * @return error message, or null if no error
     */
    public String getLastError()
    {
        return(mLastError);
    }
    
    
}
