/*
 * An event carrying an encoded length; a negative value means indefinite length, which BerTracer
 * prints as "indef" and matches to a later EOC.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceLength extends TraceEvent
{
  long mLength = 0;
  
  BerTraceLength(long length)
  {
    mLength = length;
  }
  
  long getLength()
  {
    return mLength;
  }

  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceLength.class.hashCode();
}
