/*
 * An event that starts a typed value. It carries the type and builtin names, how many tags precede
 * the value and whether it is tagless, which BerTracer uses to decide where the name is printed.
 */
package com.obvivia.coders.ber;

import com.obvivia.coders.TraceEvent;

class BerTraceBeginType extends TraceEvent
{
  String  mTypeName = null;
  String  mBuiltinName = null;
  int     mNumTags = 0;
  boolean mTagless = false;
    
  BerTraceBeginType(String typeName, String builtinName, int numtags, boolean tagless)
  {
    mTypeName = typeName;
    mBuiltinName = builtinName;
    mNumTags = numtags;
    mTagless = tagless;
  }

  String getItemName()
  {
    if (mTypeName == null)
      return mBuiltinName;
    // With both names set, such as "Foo" and "INTEGER", the result is "Foo INTEGER"; a null type
    // name yields only the builtin name.
    return new StringBuffer().append(mTypeName).append(' ').append(mBuiltinName).toString();
  }

  int getNumTags()
  {
    return mNumTags;
  }

  boolean isTagless()
  {
    return mTagless;
  }

  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceBeginType.class.hashCode();
}
