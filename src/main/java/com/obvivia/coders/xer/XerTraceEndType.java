/*
 * Trace event with no data, told apart only by its event ID.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceEndType extends TraceEvent {
    static final int cEventID = XerTraceEndType.class.hashCode();
    public final int getEventID() { return cEventID; }
}
