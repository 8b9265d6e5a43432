/*
 * Trace event with no data; only its event ID identifies it.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceEnd extends TraceEvent {
    static final int cEventID = XerTraceEnd.class.hashCode();
    public final int getEventID() { return cEventID; }
}
