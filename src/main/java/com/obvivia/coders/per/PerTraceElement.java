/*
 * Trace event naming a list element by its position and type names, with an event ID from its
 * class's hash code.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

class PerTraceElement extends TraceEvent
{

    PerTraceElement(int index, String tn, String baseName)
    {
        mIndex = 0;
        mTypeName = null;
        mBuiltinName = null;
        // Stored one-based: index 0 is shown as element 1.
        mIndex = index + 1;
        mTypeName = tn;
        mBuiltinName = baseName;
    }

    /**
     * Example: index 0, type Foo and built-in INTEGER give "element 1 Foo INTEGER"; without a type
     * name, "element 1 INTEGER".
     */
    String getItemName()
    {
        if(mTypeName == null)
            return "element " + mIndex + ' ' + mBuiltinName; else
            return "element " + mIndex + ' ' + mTypeName + ' ' + mBuiltinName;
    }

    public final int getEventID()
    {
        return cEventID;
    }

    int mIndex;
    String mTypeName;
    String mBuiltinName;
    static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceElement.class.hashCode();
    }
}
