/*
 * Trace event that carries an exception to EXerTracer, which prints it and can print its stack
 * trace. Its event ID is the hash code of this class's Class object, loaded by name at class
 * initialisation. The tracer compares that ID against each event class's cEventID to choose a
 * handler.
 */
package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;

/**
 *  Trace event carrying an exception
 */
public class EXerTraceException extends TraceEvent 
{
    Exception mException = null;
    
    EXerTraceException(Exception ex) 
    {
        mException = ex;
    }
    
    Exception getException()
    {
        return mException;
    }
    
/**
 *  Returns the type of the event class for this event
 */
    public final int getEventID() 
    {
        return cEventID;
    }

    static Class eventClass;

    static final int cEventID = (eventClass== null ? 
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceException") : 
                eventClass).hashCode();

    static Class loadClass(String className) 
    {
        Class clazz;
                
        try {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // A missing class becomes an error during static initialisation.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return clazz;
    }    
}
