/*
 * Trace event recording a container's element count, fragment number, extension flags and whether
 * the length is encoded; its event ID comes from its class's hash code.
 */
package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

class PerTraceContainer extends TraceEvent
{

	/**
	 * As PerSequenceOf uses it, fragment is 0 for an unfragmented list and counts from 1
	 * otherwise. PerSequenceOf passes encoded as false only for a fixed size below c64K while
	 * tracing.
	 */
	PerTraceContainer(int count, int fragment, boolean extensible, boolean extension, boolean encoded)
	{
        mCount = 0;
        mFragment = 0;
        mExtension = false;
        mExtensible = false;
        mEncoded = false;
		mCount = count;
		mFragment = fragment;
		mExtensible = extensible;
		mExtension = extension;
		mEncoded = encoded;
	}

	int getCount()
	{
		return mCount;
	}

	int getFragmentNo()
	{
		return mFragment;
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

    int mCount;
    int mFragment;
    boolean mExtension;
    boolean mExtensible;
    boolean mEncoded;
	static final int cEventID;

    static 
    {
        cEventID = com.obvivia.coders.per.PerTraceContainer.class.hashCode();
    }
}
