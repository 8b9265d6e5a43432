package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

/**
 * The encoded or decoded PDV is now complete.  Contains the length in bits of
 * the complete PDV.
 */

class PerTraceEndPDV extends TraceEvent
{
  /**
   * The length is in bits; the tracer prints it as bytes.bits, so 21 bits appear as 2.5.
   */
  PerTraceEndPDV(long length)
  {
    mPDVLength = length;
  }

  long getPDVLength()
  {
    return mPDVLength;
  }

  long mPDVLength = 0;

  /**
   * Returns a value that is used to indicate the type of this event.
   * This allows the event type to be easily checked without using instanceof.
   */
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = PerTraceEndPDV.class.hashCode();
  
}
