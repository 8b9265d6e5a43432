package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;
import com.obvivia.coders.Tracer;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
 *  Implementation of the Tracer class for EXer formated data.  
 */
public class EXerTracer extends Tracer 
{
    /** The indentation levels to go back to at the end of each type. */
    protected Stack mLevels = null;

    /**
     *  Creates a <code> Tracer </code> object that sends trace output to
     *  System.out.
     */
    public EXerTracer()
    {
        super();
    }
    
    /**
     *  Creates a <code> Tracer </code> object that sends trace output to
     *  the <code> PrintStream </code> passed in.
     */
    EXerTracer(PrintStream childStream)
    {
        super(childStream);
    }
    
    /**
     *  Creates a <code> Tracer </code> object that sends trace output to
     *  the <code> PrintWriter </code> passed in.
     */
    EXerTracer(PrintWriter childWriter)
    {
        super(childWriter);
    }

    /**
     *  Creates the stack of indentation levels, which the handlers use.
     */
    protected void reset()
    {
        super.reset();
        mLevels = new Stack();
    }

    /**
     *  Prints a trace event: a type with its XML tag, indented below the
     *  field or element that holds it, with its contents on a line of their
     *  own.
     */
    public void trace(TraceEvent event)
    {
        int id = event.getEventID();

        if (id == EXerTraceBeginType.cEventID)
            handle((EXerTraceBeginType) event);
        else if (id == EXerTraceEndType.cEventID)
            handle((EXerTraceEndType) event);
        else if (id == EXerTraceField.cEventID)
            handle((EXerTraceField) event);
        else if (id == EXerTraceElement.cEventID)
            handle((EXerTraceElement) event);
        else if (id == EXerTraceContents.cEventID)
            handle((EXerTraceContents) event);
        else if (id == EXerTraceOpenType.cEventID)
            handle((EXerTraceOpenType) event);
        else if (id == EXerTraceException.cEventID)
            handle((EXerTraceException) event);
        else if (id == EXerTraceEnd.cEventID)
            handle((EXerTraceEnd) event);
    }

    void handle(EXerTraceBeginType e)
    {
        if (e.getTypeName() != null)
            mOut.print(e.getTypeName() + ' ');
        mOut.print(e.getBuiltinTypeName());
        if (e.getXMLTag() != null)
            mOut.print(" [" + e.getXMLTag() + "]");
        mLevels.push(Integer.valueOf(mIndentLevel));
        mIndentLevel++;
    }

    void handle(EXerTraceEndType e)
    {
        if (!mLevels.empty())
            mIndentLevel = ((Integer) mLevels.pop()).intValue();
    }

    void handle(EXerTraceField e)
    {
        newline();
        mOut.print(e.getFieldName());
        mOut.print(' ');
    }

    void handle(EXerTraceElement e)
    {
        newline();
    }

    void handle(EXerTraceContents e)
    {
        newline();
        mOut.print(e.getContents());
        mIndentLevel--;
    }

    /**
     *  Prints the XML text of an open type, cut at the truncation limit.
     */
    void handle(EXerTraceOpenType e)
    {
        String text = new String(e.getContents(), StandardCharsets.UTF_8);
        int limit = getTruncationLimit();

        newline();
        if (limit > 0 && text.length() > limit)
            mOut.print(text.substring(0, limit) + "...(truncated)");
        else
            mOut.print(text);
        mIndentLevel--;
    }

    void handle(EXerTraceException e)
    {
        Exception ex = e.getException();

        mOut.println();
        mOut.println(ex.toString());
        if (exceptionTracingEnabled())
            ex.printStackTrace(mOut);
    }

    void handle(EXerTraceEnd e)
    {
        mOut.println();
    }
}
