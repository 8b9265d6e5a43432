package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

/**
 * An exception occurred while encoding or decoding the PDV.
 * The exception won't necessarily exactly describe the
 * encoding or decoding rule that caused the exception.
 */

class PerTraceException extends TraceEvent
{
  /**
   * The tracer calls toString on this exception, so it must not be null by the time the event is
   * handled.
   */
  PerTraceException(java.lang.Exception exception)
  {
    mException = exception; 
  }

  java.lang.Exception getException()
  {
    return mException;
  }

  java.lang.Exception mException = null;

  /**
   * Returns a value that is used to indicate the type of this event.
   * This allows the event type to be easily checked without using instanceof.
   */
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = PerTraceException.class.hashCode();
  
}
