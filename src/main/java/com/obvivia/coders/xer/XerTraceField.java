/*
 * Trace event holding a field name, which XerSet emits before decoding each field.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceField extends TraceEvent {

    String mFieldName = null;

    XerTraceField(String fieldName) {
        mFieldName = fieldName;
    }

    String getFieldName()
    {
        return mFieldName;
    }

    static final int cEventID = XerTraceField.class.hashCode();
    public final int getEventID() { return cEventID; }
}
