/*
 * Trace event naming an item by a type name and a built-in name, with an event ID from its class's
 * hash code.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

class PerTraceBeginPDV extends TraceEvent
{

    PerTraceBeginPDV(String tn, String bn)
    {
        mTypeName = null;
        mBuiltinName = null;
        mTypeName = tn;
        mBuiltinName = bn;
    }

    /**
     * With no type name, only the built-in name is given; otherwise both are joined by a space,
     * for example "Foo INTEGER".
     */
    String getItemName()
    {
        if(mTypeName == null)
            return mBuiltinName;
        else
            return mTypeName + ' ' + mBuiltinName;
    }

    public final int getEventID()
    {
        return cEventID;
    }

    String mTypeName;
    String mBuiltinName;
    static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceBeginPDV.class.hashCode();
    }
}
