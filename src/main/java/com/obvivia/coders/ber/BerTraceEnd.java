/*
 * A contentless event that ends the whole trace; BerTracer answers it by finishing the current
 * output line.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceEnd extends TraceEvent
{
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceEnd.class.hashCode();
}
