/*
 * Trace event carrying the GenericCoder given at construction, which getChildCoder returns. Its
 * event ID is the class's hash code.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.TraceEvent;

class XerTraceBeginContaining extends TraceEvent {

    GenericCoder mChildCoder = null;

    XerTraceBeginContaining(GenericCoder coder) {
        mChildCoder = coder;
    }

    GenericCoder getChildCoder() {
        return mChildCoder;
    }

    /**
     * The Class object's hash can differ between runs, so this ID is meaningful only within one
     * run.
     */
    static final int cEventID = XerTraceBeginContaining.class.hashCode();
    public int getEventID() { return cEventID; }
}
