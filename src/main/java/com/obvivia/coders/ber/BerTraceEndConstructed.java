/*
 * A contentless event that closes a constructed encoding; BerTracer's handler for it produces no
 * output.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceEndConstructed extends TraceEvent
{
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceEndConstructed.class.hashCode();
}
