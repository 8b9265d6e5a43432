package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;
import com.obvivia.coders.Tracer;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *  Implementation of the Tracer class for EXer formated data.  
 */
public class EXerTracer extends Tracer 
{
    /**
     * trace discards every event, so this tracer itself never writes to the stream or writer
     * handed to the constructors.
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
     *  Ignores all trace events.
     */
    public void trace(TraceEvent event)
    {
    }
}
