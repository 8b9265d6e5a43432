package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;

/**
 *  Trace event marking an end.
 */
public class EXerTraceEnd extends TraceEvent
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
     * This event carries no data, so it is told apart only by this ID, the hash of the Class
     * loaded by name.
     */
    static final int cEventID = (eventClass== null ? 
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceEnd") : 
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
