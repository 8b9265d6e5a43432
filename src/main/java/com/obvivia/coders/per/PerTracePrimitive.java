package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

/**
 * Indicates that a primitive type is now being traced.
 */

class PerTracePrimitive extends TraceEvent
{
  /**
   * The length counts bits. Fragment 0 means not fragmented: the tracer prints a fragment number
   * only above 0, and above 1 it starts a new line that repeats the current item label.
   */
  PerTracePrimitive(long length, int fragmentNo, boolean extensible,
    boolean extension, boolean encoded)
  {
    mLength = length;
    mFragment = fragmentNo;
    mExtensible = extensible;
    mExtension = extension;
    mEncoded = encoded;
  }

  long getLength()
  {
    return mLength;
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

  long mLength = 0;
  int mFragment = 0;
  boolean mExtension = false;
  boolean mExtensible = false;
  boolean mEncoded = false;

  /**
   * Returns a value that is used to indicate the type of this event.
   * This allows the event type to be easily checked without using instanceof.
   */
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = PerTracePrimitive.class.hashCode();
  
}
