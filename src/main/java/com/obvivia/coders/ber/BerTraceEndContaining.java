/*
 * An event that closes a contained encoding. It names the child coder, whose encoding rules'
 * object identifier BerTracer prints after "ENCODED BY". It also records whether the child trace
 * was buffered, which decides how the indent is adjusted.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.GenericCoder;
import com.obvivia.coders.TraceEvent;

class BerTraceEndContaining extends TraceEvent
{
  GenericCoder mChildCoder = null;
  boolean      mBuffered = false;
    
  BerTraceEndContaining(GenericCoder childCoder, boolean buffered)
  {
    mChildCoder = childCoder;
    mBuffered = buffered;
  }

  GenericCoder getChildCoder()
  {
    return mChildCoder;
  }

  boolean isBuffered()
  {
    return mBuffered;
  }
  
  public final int getEventID()
  {
    return cEventID;
  }

  static final int cEventID = BerTraceEndContaining.class.hashCode();
}
