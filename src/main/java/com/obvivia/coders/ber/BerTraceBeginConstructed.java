package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

/**
 * Opens a constructed encoding; the tracer starts a new line for it.
 */
class BerTraceBeginConstructed extends TraceEvent
{
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceBeginConstructed.class.hashCode();
}
