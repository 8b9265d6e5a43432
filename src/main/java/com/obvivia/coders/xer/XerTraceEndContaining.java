/*
 * Trace event carrying the GenericCoder given at construction, which getChildCoder returns. Its ID
 * comes from this class's hash code.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.TraceEvent;

class XerTraceEndContaining extends TraceEvent {

    GenericCoder mChildCoder = null;

    XerTraceEndContaining(GenericCoder coder) {
        mChildCoder = coder;
    }

    GenericCoder getChildCoder() {
        return mChildCoder;
    }

    static final int cEventID = XerTraceEndContaining.class.hashCode();
    public int getEventID() { return cEventID; }
}
