/*
 * Trace event with two flags, one for an extensible type and one for present extensions,
 * identified by its class's hash code.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

class PerTraceCollection extends TraceEvent
{

	/**
	 * The two flags are stored as given, with no check that hasExtensions implies extensible.
	 */
	PerTraceCollection(boolean extensible, boolean hasExtensions)
	{
        mHasExtensions = false;
        mExtensible = false;
		mExtensible = extensible;
		mHasExtensions = hasExtensions;
	}

	boolean hasExtensions()
	{
		return mHasExtensions;
	}

	boolean isExtensible()
	{
		return mExtensible;
	}

	public final int getEventID()
	{
		return cEventID;
	}

    boolean mHasExtensions;
    boolean mExtensible;
	static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceCollection.class.hashCode();
    }
}
