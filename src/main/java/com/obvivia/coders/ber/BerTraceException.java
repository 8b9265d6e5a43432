/*
 * An event wrapping an exception raised during coding; BerTracer prints its text and, when
 * exception tracing is enabled, its stack trace.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceException extends TraceEvent
{
  Exception mException = null;
    
  BerTraceException(Exception e)
  {
    mException = e;
  }

  Exception getException()
  {
    return mException;
  }
  
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceException.class.hashCode();
}
