/*
 * Trace event carrying a child coder and a hex-trace flag, whose event ID is its class's hash
 * code, fixed once when the class loads.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.TraceEvent;

class PerTraceBeginContaining extends TraceEvent
{

    PerTraceBeginContaining(GenericCoder childCoder, boolean hexTraceStatus)
    {
        mChildCoder = null;
        mHexTraceStatus = false;
        mChildCoder = childCoder;
        mHexTraceStatus = hexTraceStatus;
    }

    GenericCoder getChildCoder()
    {
        return mChildCoder;
    }

    boolean getHexTraceStatus()
    {
        return mHexTraceStatus;
    }

    public int getEventID()
    {
        return cEventID;
    }

    GenericCoder mChildCoder;
    boolean mHexTraceStatus;
    /**
     * The ID comes from the class object's hashCode, so it stays fixed within a run;
     * PerTraceEndContaining takes its own from its own class.
     */
    static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceBeginContaining.class.hashCode();
    }
}
