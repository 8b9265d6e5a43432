/*
 * Trace event holding text for trace output. The long constructor stores the number in decimal, so
 * 42 becomes "42".
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceContents extends TraceEvent {

    String mContents = null;

    XerTraceContents(String contents) {
        mContents = contents;
    }

    XerTraceContents(long value) {
        mContents = "" + value;
    }

    String getContents()
    {
        return mContents;
    }

    static final int cEventID = XerTraceContents.class.hashCode();
    public final int getEventID() { return cEventID; }
}
