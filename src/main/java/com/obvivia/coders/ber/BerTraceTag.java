/*
 * An event carrying a tag as a short plus a constructed flag; BerTracer formats the tag with
 * BerCoder.formatTag and prints "constructed" or "primitive".
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceTag extends TraceEvent
{
  short   mTag = 0;
  boolean mConstructed = false;
    
  BerTraceTag(short tag, boolean constructed)
  {
    mTag = tag;
    mConstructed = constructed;
  }

  short getTag()
  {
    return mTag;
  }

  boolean isConstructed()
  {
    return mConstructed;
  }

  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceTag.class.hashCode();
}
