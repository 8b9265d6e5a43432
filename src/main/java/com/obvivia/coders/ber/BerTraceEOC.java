/*
 * A contentless event for an end-of-contents marker; BerTracer pairs it with the last indefinite
 * length.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceEOC extends TraceEvent
{
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceEOC.class.hashCode();
}
