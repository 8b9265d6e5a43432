package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;

/**
 *  Trace event carrying an element value
 */
final class EXerTraceElement extends TraceEvent 
{
    int mElement = 0;
    
    EXerTraceElement(int element)
    {
        mElement = element;
    }
    
    /**
     *  Returns the element as an integer
     */
    public int getElement() 
    {
        return mElement;    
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
     * The ID is the hash of this class's Class object. If the class is renamed, this string must
     * follow, or class initialization throws NoClassDefFoundError.
     */
    static final int cEventID = (eventClass== null ? 
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceElement") : 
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
