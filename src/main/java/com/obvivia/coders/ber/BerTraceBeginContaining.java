/*
 * An event that opens a contained encoding, optionally carrying a StringWriter holding the child's
 * trace, which BerTracer prints instead of live nested output.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

import java.io.StringWriter;

class BerTraceBeginContaining extends TraceEvent
{
  /**
   * Null means the child trace was not buffered.
   */
  StringWriter mBuffer = null;
    
  BerTraceBeginContaining(StringWriter buffer)
  {
    mBuffer = buffer;
  }

  boolean isBuffered()
  {
    return (mBuffer != null);
  }
  
  String getBufferedTrace()
  {
    if (mBuffer != null)
      return mBuffer.toString();
    else
      return null;
  }

  public int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceBeginContaining.class.hashCode();
}
