package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;

/**
 *  Notification of an OpenType field before it is encoded or after it is
 *  decoded
 */
class EXerTraceOpenType extends TraceEvent 
{
    byte[] mContents = null;
    
    /**
     * Keeps the array reference, not a copy, so later changes made by the caller show through
     * getContents.
     */
    EXerTraceOpenType(byte[] contents) 
    {
        mContents = contents;
    }
    
    byte[] getContents() {
        return mContents;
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
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceOpenType") : 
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
