package com.obvivia.coders.per;

import com.obvivia.coders.TraceEvent;

/**
 * A field of a structure has been encoded or decoded.
 * Contains the (ASN.1) name of the field.
 * The type name is included when one is provided.
 */

class PerTraceField extends TraceEvent
{
  PerTraceField(String fieldName, String typeName, String builtinName)
  {
    mFieldName = fieldName;
    mTypeName = typeName;
    mBuiltinName = builtinName;
  }

  /**
   * The type name is left out when null: "a INTEGER" without one, "a MyInt INTEGER" with one. The
   * tracer pushes this label for repeating on fragment lines.
   */
  String getItemName()
  {
    if(mTypeName == null)
      return new StringBuffer()
          .append(mFieldName)
          .append(' ')
          .append(mBuiltinName)
          .toString();
    else
      return new StringBuffer()
          .append(mFieldName)
          .append(' ')
          .append(mTypeName)
          .append(' ')
          .append(mBuiltinName)
          .toString();
  }

  String mFieldName = null;
  String mTypeName = null;
  String mBuiltinName = null;

  /**
   * Returns a value that is used to indicate the type of this event.
   * This allows the event type to be easily checked without using instanceof.
   */
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = PerTraceField.class.hashCode();
  
}
