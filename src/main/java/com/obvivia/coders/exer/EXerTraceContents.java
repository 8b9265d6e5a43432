package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;

/**
 *  Trace event carrying the contents of a value
 */
final class EXerTraceContents extends TraceEvent 
{
    String mValue = null;
    
    EXerTraceContents(String value)
    {
        mValue = value;
    }
    
    EXerTraceContents(long value)
    {
        // Numeric contents are stored as decimal text, so getContents always returns a String.
        mValue = Long.toString(value);
    }
    
    /**
     *  Returns the contents as a String
     */
    public String getContents() 
    {
        return mValue;    
    }

/**
 *  Returns the type of the event class for this event
 */
    public final int getEventID() 
    {
        return cEventID;
    }

    static Class eventClass;

    /**
     * The ID is the identity hash of the Class loaded by this exact name, the same scheme as the
     * other trace events.
     */
    static final int cEventID = (eventClass== null ? 
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceContents") : 
                eventClass).hashCode();

    static Class loadClass(String className) 
    {
        Class clazz;
                
        try {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return clazz;
    }
}
