/*
 * A contentless event that ends a typed value; BerTracer restores the indent saved at the matching
 * begin event.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceEndType extends TraceEvent
{
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceEndType.class.hashCode();
}
