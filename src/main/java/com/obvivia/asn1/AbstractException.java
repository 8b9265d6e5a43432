package com.obvivia.asn1;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Base ASN.1 Exception class
 */

public abstract class AbstractException
    extends Exception
{
  private int mReason = 0;
  private Throwable mBackTrace = null;

  /***************************************************************************
   * Constructor for AbstractException
   */
  protected AbstractException ()
  {
  }

  /***************************************************************************
   * Constructor for AbstractException
   */
  protected AbstractException (int reason)
  {
    mReason = reason;
  }

  /***************************************************************************
   * Constructor for AbstractException
   */
  protected AbstractException (
    String ascii_message)
  {
    super (ascii_message);
  }

  /***************************************************************************
   * Constructor for AbstractException
   */
  protected AbstractException (
    int reason,
    String ascii_message)
  {
    super (ascii_message);
    mReason = reason;
  }

  /***************************************************************************
   * getReason
   */
  public int getReason ()
  {
    return (mReason);
  }

  /***************************************************************************
   * getMessage
   *
   */
  public String getMessage ()
  {
    String msg = super.getMessage ();
    if (msg == null)
    {
      // With no message, the text is built from the reason code, e.g. reason 5 gives "Error 5".
      // The reason is 0 unless a constructor set it.
      return ("Error " + mReason);
    }
    return (msg);
  }

  /***************************************************************************
   * fillInBackTrace -- records the back trace for an exception. Handles not
   * only AbstractException but others as well.
   */
  public void fillInBackTrace (
    Throwable ex)
  {
    // Recording itself would make the chain loop back at once, so that case clears the back trace
    // instead.
    if (ex == this)
    {
      mBackTrace = null;
    }
    else
    {
      mBackTrace = ex;
    }
  }

  /***************************************************************************
   * getBackTrace
   */
  public Throwable getBackTrace ()
  {
    // Never returns null: with nothing recorded, the exception stands as its own back trace.
    if (mBackTrace == null)
    {
      return (this);
    }
    return (mBackTrace);
  }

  /***************************************************************************
   * findInnermostException traverses the chain of back traces to find the
   * innermost exception; returns null if the chain leads back to this one
   */
  private Throwable findInnermostException ()
  {
    Throwable t = mBackTrace;

    // The walk stops at the first exception that is not an AbstractException, or at one whose back
    // trace is itself.
    while (t != null && t instanceof AbstractException)
    {
      AbstractException ex = (AbstractException) t;
      Throwable btrace = ex.getBackTrace ();
      // A chain that returns to this exception yields null, so the caller prints this exception's
      // own trace.
      if (btrace == this)
      {
        t = null;
        break;
      }
      if (t == btrace)
      {
        break;
      }
      t = btrace;
    }

    return (t);
  }

  /***************************************************************************
   * printStackTrace These routines send the exceptions stack trace to some
   * stream or print writer.
   */
  public void printStackTrace ()
  {
    // When a back trace exists, only the innermost exception's trace is printed, not this one's.
    Throwable t = findInnermostException ();
    if (t == null)
    {
      super.printStackTrace ();
    }
    else
    {
      t.printStackTrace ();
    }
  }

  public void printStackTrace (PrintStream ps)
  {
    Throwable t = findInnermostException ();
    if (t == null)
    {
      super.printStackTrace (ps);
    }
    else
    {
      t.printStackTrace (ps);
    }
  }

  public void printStackTrace (PrintWriter pw)
  {
    Throwable t = findInnermostException ();
    if (t == null)
    {
      super.printStackTrace (pw);
    }
    else
    {
      t.printStackTrace (pw);
    }
  }

} /* end of Exception class */
