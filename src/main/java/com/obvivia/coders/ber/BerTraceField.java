/*
 * An event naming the field about to be traced; BerTracer prints it on a new line so that a
 * following tag is separated from it by ": ".
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceField extends TraceEvent
{
  String mFieldName = null;
  
  BerTraceField(String fieldName)
  {
    mFieldName = fieldName;
  }
  
  String getFieldName()
  {
    return mFieldName;
  }

  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceField.class.hashCode();
}
