/*
 * Trace event that carries the raw bytes of an open-type value, which XerTracer prints as UTF-8
 * text. Its event id is the hash code of this Class object, and XerTracer.trace compares it to
 * choose a handler.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceOpenType extends TraceEvent {

    byte[] mContents = null;

    XerTraceOpenType(byte[] contents) {
        mContents = contents;
    }

    byte[] getContents() {
        return mContents;
    }

    public final int getEventID() {
        return cEventID;
    }

    /**
     * Static fields are set in textual order, and typeClass has no initializer of its own, so the
     * Class stored here is not overwritten afterwards.
     */
    static final int cEventID =
            (XerTraceOpenType.typeClass == null
                    ? (XerTraceOpenType.typeClass = classFor("com.obvivia.coders.xer.XerTraceOpenType"))
                    : XerTraceOpenType.typeClass).hashCode();
    static Class typeClass;

    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
