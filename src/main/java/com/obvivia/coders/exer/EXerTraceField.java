package com.obvivia.coders.exer;

import com.obvivia.coders.TraceEvent;

/**
 *  Notification of the next SEQUENCE or SET field to be encoded or
 *  decoded
 */
class EXerTraceField extends TraceEvent
{
    String mFieldName = null;
    
    EXerTraceField(String name) {
        mFieldName = name;
    }
    
    String getFieldName() {
        return mFieldName;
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
     * The ID is the hash of the Class loaded by this name; the string must match the class name or
     * initialization fails.
     */
    static final int cEventID = (eventClass== null ? 
                eventClass = loadClass("com.obvivia.coders.exer.EXerTraceField") : 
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
