/*
 * An event carrying a decoded value's contents as text, which BerTracer prints on its own line.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceContents extends TraceEvent
{
  String mContents = null;
  
  BerTraceContents(String contents)
  {
    mContents = contents;
  }
  
  /**
   * Numeric contents are stored in decimal form, so 42 becomes "42".
   */
  BerTraceContents(long contents)
  {
    mContents = Long.toString(contents);
  }

  String getContents()
  {
    return mContents;
  }

  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceContents.class.hashCode();
}
