package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;

/**
 *  Trace event sent at the end of a type
 */
final class EXerTraceEndType extends TraceEvent
{
    
/**
 *  Returns the type of the event class for this event
 */
    public final int getEventID() 
    {
        return cEventID;
    }

    static Class eventClass;

    /**
     * This event carries no data; its ID, the hash of the Class loaded by this name, is all that
     * identifies it.
     */
    static final int cEventID = (eventClass== null ? 
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceEndType") : 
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
