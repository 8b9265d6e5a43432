/*
 * Trace event for the start of a type, holding its type name, builtin name and tag. getItemName
 * gives "T INTEGER" for type T with builtin INTEGER, or only the builtin name when the type name
 * is null.
 */
package com.obvivia.coders.xer;

import com.obvivia.coders.TraceEvent;

class XerTraceBeginType extends TraceEvent {

    String mTypeName = null;
    String mBuiltinName = null;
    String mTag = null;

    XerTraceBeginType(String typeName, String builtinName, String tag) {
        mTypeName = typeName;
        mBuiltinName = builtinName;
        mTag = tag;
    }

    String getItemName()
    {
        if(mTypeName == null)
        {
            return mBuiltinName;
        }
        return mTypeName + ' ' + mBuiltinName;
    }
    
    String getTag() {
        return mTag;
    }


    static final int cEventID = XerTraceBeginType.class.hashCode();
    public final int getEventID() { return cEventID; }
}
