/*
 * Trace event carrying only a field count, under an event ID taken from its class's hash code.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

class PerTraceComponents extends TraceEvent
{

	PerTraceComponents(int fieldCount)
	{
        mFieldCount = 0;
		mFieldCount = fieldCount;
	}

	int getFieldCount()
	{
		return mFieldCount;
	}

	public final int getEventID()
	{
		return cEventID;
	}

    int mFieldCount;
	static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceComponents.class.hashCode();
    }
}
