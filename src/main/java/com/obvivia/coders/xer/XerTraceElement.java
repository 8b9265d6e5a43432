/*
 * Trace event holding an element index, which XerSetOf emits for each element position starting
 * from 0.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceElement extends TraceEvent {

    int mElement = 0;

    XerTraceElement(int element) {
        mElement = element;
    }

    int getElement()
    {
        return mElement;
    }

    static final int cEventID = XerTraceElement.class.hashCode();
    public final int getEventID() { return cEventID; }
}
