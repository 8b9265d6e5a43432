/*
 * An event carrying an int; BerTracer only starts a new line on receiving it and does not read the
 * value.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceElement extends TraceEvent
{
  int mElement = 0;
  
  BerTraceElement(int element)
  {
    mElement = element;
  }
  
  int getElement()
  {
    return mElement;
  }

  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceElement.class.hashCode();
}
