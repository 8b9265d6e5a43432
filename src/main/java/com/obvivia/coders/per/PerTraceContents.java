/*
 * Trace event holding display text for coded contents, given either as a string or as a number.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

class PerTraceContents extends TraceEvent
{

	PerTraceContents(String contents)
	{
		mContents = null;
		mContents = contents;
	}

	/**
	 * A number is stored as its decimal text, so getContents returns a String either way.
	 */
	PerTraceContents(long contents)
	{
        mContents = null;
        mContents = Long.toString(contents);
	}

	String getContents()
	{
		return mContents;
	}

	public final int getEventID()
	{
		return cEventID;
	}

	String mContents;
	static final int cEventID;

	static 
    {
        cEventID = com.obvivia.coders.per.PerTraceContents.class.hashCode();
    }
}
