/*
 * Trace event for a choice, recording the chosen index and three flags: extensible type, extension
 * alternative, and encoded. Its event ID comes from its class's hash code.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

class PerTraceChoice extends TraceEvent
{

	PerTraceChoice(int index, boolean extensible, boolean extension, boolean encoded)
	{
        mIndex = 0;
        mExtension = false;
        mExtensible = false;
        mEncoded = false;
		mIndex = index;
		mExtensible = extensible;
		mExtension = extension;
		mEncoded = encoded;
	}

	/**
	 * Returns the index exactly as passed; unlike PerTraceElement, no one is added.
	 */
	int getIndex()
	{
		return mIndex;
	}

	boolean isExtension()
	{
		return mExtension;
	}

	boolean isExtensible()
	{
		return mExtensible;
	}

	boolean isEncoded()
	{
		return mEncoded;
	}

	public final int getEventID()
	{
		return cEventID;
	}

    int mIndex;
    boolean mExtension;
    boolean mExtensible;
    boolean mEncoded;
	static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceChoice.class.hashCode();
    }
}
