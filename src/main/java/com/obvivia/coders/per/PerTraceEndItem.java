package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

/**
 * Indicates the end of the current component.
 */

class PerTraceEndItem extends TraceEvent
{
		
  /**
   * Returns a value that is used to indicate the type of this event.
   * This allows the event type to be easily checked without using instanceof.
   */
  public final int getEventID()
  {
    return cEventID;
  }

  /**
   * Taken from the class object's identity hash, so the value can differ between runs.
   */
  static final int cEventID = PerTraceEndItem.class.hashCode();
  
}
