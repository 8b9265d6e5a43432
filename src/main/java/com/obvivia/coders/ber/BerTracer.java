/*
 * Turns a stream of BER trace events into indented text. trace() dispatches each event by its ID
 * to a handle overload, and the handlers share the indent level, the current item name, the count
 * of tags still expected and two stacks of saved indents. A begin-type event must come before its
 * tags and length, because it sets the name and tag count they consult. Its saved indent is
 * restored by the matching end-type event, and each indefinite length saves an indent that the
 * next EOC restores. Contained encodings either print a buffered child trace line by line or hand
 * the child the live output with a deeper margin.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.ObjectIdentifier;
import com.obvivia.coders.Debug;
import com.obvivia.coders.TraceEvent;
import com.obvivia.coders.Tracer;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

class BerTracer extends Tracer
{
  /**
   * Counts the tags of the current type that are still to be printed; each tag event decrements
   * it.
   */
  protected int     mExpectTags = 0;
  /**
   * Holds the indent saved at each begin-type event, so that nested types unwind last-in,
   * first-out.
   */
  protected Stack   mLevels = null;
  /**
   * Holds the indent saved at each indefinite length, which the next EOC restores.
   */
  protected Stack   mEOCIndents = null;
  protected String  mName = null;
  protected boolean mTagless = false;
  /**
   * Set once a field name has been printed, so the next outer tag is separated from it by ": ".
   */
  protected boolean mFieldWasTraced = false;
  
  BerTracer()
  {
    super();
  }

  BerTracer(PrintStream o)
  {
    super(o);
  }

  BerTracer(PrintWriter pw)
  {
    super(pw);
  }

  /**
   * The stacks start null and are created only here, so the handlers that use them depend on reset
   * having run.
   */
  protected void reset()
  {
    super.reset();
    mExpectTags = 0;
    mLevels = new Stack();
    mEOCIndents = new Stack();
    mName = "";
    mTagless = false;
    mFieldWasTraced = false;
  }

  /**
   * Event IDs are compared in a fixed chain; an event whose ID matches none produces no output.
   */
  public void trace(TraceEvent te)
  {
    int eid = te.getEventID();
    if (eid == BerTraceBeginType.cEventID)
    {
      handle((BerTraceBeginType)te);
    }
    else if (eid == BerTraceEndType.cEventID)
    {
      handle((BerTraceEndType)te);
    }
    else if (eid == BerTraceTag.cEventID)
    {
      handle((BerTraceTag)te);
    }
    else if (eid == BerTraceLength.cEventID)
    {
      handle((BerTraceLength)te);
    }
    else if (eid == BerTraceEOC.cEventID)
    {
      handle((BerTraceEOC)te);
    }
    else if (eid == BerTraceField.cEventID)
    {
      handle((BerTraceField)te);
    }
    else if (eid == BerTraceContents.cEventID)
    {
      handle((BerTraceContents)te);
    }
    else if (eid == BerTraceEnd.cEventID)
    {
      handle((BerTraceEnd)te);
    }
    else if (eid == BerTraceElement.cEventID)
    {
      handle((BerTraceElement)te);
    }
    else if (eid == BerTraceBeginConstructed.cEventID)
    {
      handle((BerTraceBeginConstructed)te);
    }
    else if (eid == BerTraceEndConstructed.cEventID)
    {
      handle((BerTraceEndConstructed)te);
    }
    else if (eid == BerTraceException.cEventID)
    {
      handle((BerTraceException)te);
    }
    else if (eid == BerTraceBeginContaining.cEventID)
    {
      handle((BerTraceBeginContaining)te);
    }
    else if (eid == BerTraceEndContaining.cEventID)
    {
      handle((BerTraceEndContaining)te);
    }
  }

  /**
   * The indent before any change is pushed for the end-type event to restore. A type with no tags
   * prints its name at once and indents its contents; otherwise the name waits for the tag handler
   * or, when tagless, the length handler.
   */
  void handle(BerTraceBeginType btbt)
  {
    mName = btbt.getItemName();
    mExpectTags = btbt.getNumTags();
    mTagless = btbt.isTagless();
    mLevels.push(new Integer(mIndentLevel));
    
    if (mExpectTags == 0)
    {
      mOut.print(mName);
      mIndentLevel++;
      mFieldWasTraced = false;
    }
  }
  
  void handle(BerTraceEndType btet)
  {
    if (!mLevels.empty())
      mIndentLevel = ((Integer)mLevels.pop()).intValue();
  }
  
  /**
   * For a type with two outer tags that is not tagless, the first tag prints "tag = ..." alone,
   * after ": " if a field was just printed. The second tag, reached with mExpectTags at 1, is
   * preceded by the type name and ": ". A tagless type never prints its name here.
   */
  void handle(BerTraceTag btt)
  {
    if (mTagless || mExpectTags > 1)
    {
      if (mFieldWasTraced)
        mOut.print(": ");
    }
    else
    {
      mOut.print(mName);
      mOut.print(": ");
    }
    mFieldWasTraced = false;
    mExpectTags--;
    
    mOut.print("tag = ");
    mOut.print(BerCoder.formatTag(btt.getTag()));
    if (btt.isConstructed())
      mOut.print(" constructed; ");
    else
      mOut.print(" primitive; ");
  }
  
  /**
   * Each length deepens the indent by one. A negative length saves the indent from before that
   * increment for the EOC. If tags remain, the next tag starts on a new line; a tagless type at
   * its last length prints its name on a new line and indents once more.
   */
  void handle(BerTraceLength btl)
  {
    long length = btl.getLength();
    mOut.print("length = ");
    if (length < 0)
    {
      mOut.print("indef");
      mEOCIndents.push(new Integer(mIndentLevel));
    }
    else
      mOut.print(length);
    mIndentLevel++;
    
    if (mExpectTags > 0)
      newline();
    else if (mTagless)
    {
      newline();
      mOut.print(mName);
      mIndentLevel++;
    }
  }
  
  /**
   * Restoring first puts "EOC" at the indent in force when the indefinite length was read; with
   * nothing saved, the current level is kept.
   */
  void handle(BerTraceEOC btc)
  {
    if (!mEOCIndents.empty())
      mIndentLevel = ((Integer)mEOCIndents.pop()).intValue();

    newline();
    mOut.print("EOC");
  }
  
  void handle(BerTraceField btf)
  {
    newline();
    mOut.print(btf.getFieldName());
    mOut.print(' ');
    mFieldWasTraced = true;
  }
  
  void handle(BerTraceElement bte)
  {
    newline();
  }
  
  /**
   * Dropping one level after the contents undoes one of the increments made when the length was
   * read.
   */
  void handle(BerTraceContents btc)
  {
    newline();
    mOut.print(btc.getContents());
    mIndentLevel--;
  }
  
  void handle(BerTraceEnd bte)
  {
    mOut.println();
    return;
  }
  
  void handle(BerTraceBeginConstructed btcnstr)
  {
    newline();
    return;
  }
  
  void handle(BerTraceEndConstructed btcnstr)
  {
    return;
  }
  
  void handle(BerTraceException bte)
  {
    Exception e = bte.getException();
    mOut.println();
    mOut.println(e.toString());
    if (exceptionTracingEnabled())
      e.printStackTrace(mOut);
  }

  /**
   * When unbuffered, the indent rises once before the "CONTAINING" line and once after it, so the
   * child's live output sits deeper. When buffered, the captured text is printed at the current
   * indent.
   */
  void handle(BerTraceBeginContaining btbtcntng)
  {
    if (!btbtcntng.isBuffered())
      mIndentLevel++;
    newline();
    mOut.print("CONTAINING ");

    if (btbtcntng.isBuffered())
      printBufferedTrace(btbtcntng.getBufferedTrace());
    else
      mIndentLevel++;
  }

  /**
   * An unbuffered begin adds two levels and this handler removes one; a buffered begin adds none
   * and this handler adds one. Either way, the indent ends one level deeper than before
   * "CONTAINING".
   */
  void handle(BerTraceEndContaining btetcntng)
  {
    ObjectIdentifier oid = btetcntng.getChildCoder().getEncodingRules().getIdentification();
        
    String label = new StringBuffer("ENCODED BY ").append(Debug.debugObjid(oid.byteArrayValue(), false, mAsn1Chop)).append(" ").toString();
    
    if (!btetcntng.isBuffered())
      mIndentLevel--;
    indentline();
    mOut.print(label);
    if (btetcntng.isBuffered())
      mIndentLevel++;
  }

  /**
   * When buffered, the child writes into a new StringWriter, which is returned for the
   * begin-containing event. Otherwise the child shares this output and these settings, with a
   * margin one level deeper, and null is returned. For example, margin 0, indent level 2 and width
   * 4 give a margin of 12.
   */
  StringWriter configureChildTracer(Tracer child, boolean buffered)
  {
    StringWriter buffer = null;
    if (buffered)
    {
      buffer = new StringWriter();
      child.setOut(new PrintWriter(buffer));
    }
    else
    {
      child.setOut(getOut());
      child.setIndentWidth(getIndentWidth());
      child.setTruncationLimit(getTruncationLimit());
      child.setLeftMargin(getLeftMargin() +
                          ((getIndentLevel() + 1) * getIndentWidth()));
    }

    return buffer;
  }
  
  /**
   * Carriage returns are dropped, and each newline becomes newline() so the child's lines take
   * this tracer's indent. A trailing newline is printed as a plain character, so "A\r\nB\n" gives
   * A, newline(), B, then '\n'.
   */
  void printBufferedTrace(String buftrace)
  {
    int addnline = 0;
    int buflen = buftrace.length();

    for (int i = 0; i < buflen; i++)
    {
      char c = buftrace.charAt(i);
      if (c == '\r')
        continue;
      if (c == '\n' && (i + 1) < buflen)
        newline();
      else
        mOut.print(c);
    }
  }
}
