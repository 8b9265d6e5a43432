/*
 * Trace event holding an exception so that trace output can report it. Its ID is this class's hash
 * code.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceException extends TraceEvent {

    Exception mException = null;

    XerTraceException(Exception ee) {
        mException = ee;
    }

    Exception getException() {
        return mException;
    }

    static final int cEventID = XerTraceException.class.hashCode();
    public final int getEventID() { return cEventID; }
}
