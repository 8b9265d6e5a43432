/*
 * Stores a calendar time as seven ints, year through second plus a minute offset from GMT, and
 * turns them into a Date or an instant ordering through java.util.Calendar. getFourDigitYear and
 * setMinuteDifferential are overridable hooks, and toDate, doEqualTo and doCompareTo all read the
 * year through getFourDigitYear, so a subclass changes year handling in one place. The int[] form
 * read by setValue and written by intArrayValue fixes the order year, month, day, hour, minute,
 * second, differential.
 */
package com.obvivia.asn1;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Abstract Java class for ASN.1 time types GeneralizedTime and UTCTime.
 */
public abstract class AbstractTime
  extends AbstractData
{
  protected int mYear;
  protected int mMonth; /* a value from 1 - 12 */
  protected int mDay;
  protected int mHour;
  protected int mMinute;
  protected int mSecond;
  protected int mMinDiff; /* minute differential from gm time */

  /***************************************************************************
   * Default Constructor
   */
  protected AbstractTime ()
  {
  }

  /***************************************************************************
   * Constructor
   */
  protected AbstractTime (
    int year, int month, int day, int hour, int min, int sec, int diff)
  {
    // Goes through the setters, so an override of setMinuteDifferential also runs at construction.
    setYear (year);
    setMonth (month);
    setDay (day);
    setHour (hour);
    setMinute (min);
    setSecond (sec);
    setMinuteDifferential (diff);
  }

  /***************************************************************************
   * Constructor
   */
  protected AbstractTime (
    int[] value)
  {
    setValue (value);
  }

  /***************************************************************************
   * Get methods
   */
  public final int getYear ()
  {
    return (mYear);
  }

  public final int getMonth ()
  {
    return (mMonth);
  }

  public final int getDay ()
  {
    return (mDay);
  }

  public final int getHour ()
  {
    return (mHour);
  }

  public final int getMinute ()
  {
    return (mMinute);
  }

  public final int getSecond ()
  {
    return (mSecond);
  }

  public final int getMinuteDifferential ()
  {
    return (mMinDiff);
  }

  /***************************************************************************
   * Set methods
   */
  public final void setYear (
    int value)
  {
    mYear = value;
  }

  public final void setMonth (
    int value)
  {
    mMonth = value;
  }

  public final void setDay (
    int value)
  {
    mDay = value;
  }

  public final void setHour (
    int value)
  {
    mHour = value;
  }

  public final void setMinute (
    int value)
  {
    mMinute = value;
  }

  public final void setSecond (
    int value)
  {
    mSecond = value;
  }

  public void setMinuteDifferential (
    int value)
  {
    mMinDiff = value;
  }

  /***************************************************************************
   * Set integer value
   */
  public final void setValue (
    int[] value)
  {
    // The array needs at least seven elements; a shorter one throws ArrayIndexOutOfBoundsException
    // after the earlier fields have already been set.
    setYear (value[0]);
    setMonth (value[1]);
    setDay (value[2]);
    setHour (value[3]);
    setMinute (value[4]);
    setSecond (value[5]);
    setMinuteDifferential (value[6]);
  }

  /***************************************************************************
   * Get integer value
   */
  public int[] intArrayValue ()
  {
    // A new array each call, in the order setValue reads, so passing it back to setValue restores
    // the same fields.
    int[] ret = new int[7];

    ret[0] = mYear;
    ret[1] = mMonth;
    ret[2] = mDay;
    ret[3] = mHour;
    ret[4] = mMinute;
    ret[5] = mSecond;
    ret[6] = mMinDiff;
    return (ret);
  }

  /***************************************************************************
   * Generic date methods
   */
  public final Date toDate ()
  {
    return toDate (Calendar.getInstance ());
  }

  /* Override hook */
  public Date toDate (Calendar c)
  {
    // clear() drops the current time that getInstance filled in, so no field left unset below
    // carries over into the result.
    c.clear ();
    // Months are stored 1 to 12 but Calendar counts from 0; a stored 3 becomes 2, Calendar.MARCH.
    c.set (getFourDigitYear (),     /* Year */
           mMonth - 1,       /* Month */
           mDay,             /* Date */
           mHour,            /* Hour */
           mMinute,          /* Minute */
           mSecond);         /* Second */
    c.set (Calendar.MILLISECOND, 0);    /* Milli */
    // The differential is turned into milliseconds: 120 minutes gives 7,200,000, so 12:00 with a
    // differential of 120 is the instant 10:00 GMT.
    c.set (Calendar.ZONE_OFFSET, /* Minutes Offset, in Milliseconds */
           mMinDiff * 60 * 1000);
    // Zeroing the DST offset makes the differential the whole offset, so the calendar's own zone
    // and daylight rules do not shift the instant.
    c.set (Calendar.DST_OFFSET, 0);
    return c.getTime ();
  }

  /* Override hook */
  public int getFourDigitYear ()
  {
    // Returns the stored year unchanged; all date building and equality read the year through
    // here.
    return (mYear);
  }

  /***************************************************************************
   * Equality methods
   */
  protected final boolean doEqualTo (
    AbstractTime t)
  {
    if (this == t || t == null)
    {
      return (this == t);
    }
    // Equality is field by field, not by instant: 12:00 at differential 0 and 13:00 at
    // differential 60 are the same moment but unequal here, although doCompareTo returns 0 for
    // them.
    return getFourDigitYear () == t.getFourDigitYear () &&
      mMonth == t.mMonth && mDay == t.mDay && mHour == t.mHour &&
      mMinute == t.mMinute && mSecond == t.mSecond &&
      mMinDiff == t.mMinDiff;
  }

  /***************************************************************************
   * Comparator
   */
  protected int doCompareTo (
    AbstractTime t)
  {
    // Builds both times as calendars with their own zone offsets and orders them by instant;
    // milliseconds are 0 on both after clear().
    Calendar thisCalendar = Calendar.getInstance ();
    Calendar otherCalendar = Calendar.getInstance ();

    thisCalendar.clear ();
    thisCalendar.set (getFourDigitYear (),      /* Year */
            mMonth - 1,               /* Month */
            mDay,                     /* Date */
            mHour,                    /* Hour */
            mMinute,                  /* Minute */
            mSecond);                 /* Second */

    otherCalendar.clear ();
    otherCalendar.set (t.getFourDigitYear (),   /* Year */
             t.mMonth - 1,            /* Month */
             t.mDay,                  /* Date */
             t.mHour,                 /* Hour */
             t.mMinute,               /* Minute */
             t.mSecond);              /* Second */

    thisCalendar.set (Calendar.ZONE_OFFSET,     /* Minutes Offset, in Milliseconds */
            mMinDiff * 60 * 1000);
    otherCalendar.set (Calendar.ZONE_OFFSET,    /* Minutes Offset, in Milliseconds */
             t.mMinDiff * 60 * 1000);
    thisCalendar.set (Calendar.DST_OFFSET, 0);
    otherCalendar.set (Calendar.DST_OFFSET, 0);

    // before and after compare the computed millisecond instants, so the result is exactly -1, 0
    // or 1.
    if (thisCalendar.before (otherCalendar))
    {
      return -1;
    }
    else if (thisCalendar.after (otherCalendar))
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }

  protected int doCompareTo (
    AbstractTime t,
    TimeZone tz,
    Locale l)
  {
    // Both calendars come from getInstance(tz, l); the explicit ZONE_OFFSET and DST_OFFSET set
    // below still replace tz's offsets, while the locale can pick which calendar system reads the
    // year, month and day fields.
    Calendar thisCalendar = Calendar.getInstance (tz, l);
    Calendar otherCalendar = Calendar.getInstance (tz, l);

    thisCalendar.clear ();
    thisCalendar.set (getFourDigitYear (),      /* Year */
            mMonth - 1,               /* Month */
            mDay,                     /* Date */
            mHour,                    /* Hour */
            mMinute,                  /* Minute */
            mSecond);                 /* Second */

    otherCalendar.clear ();
    otherCalendar.set (t.getFourDigitYear (),   /* Year */
             t.mMonth - 1,            /* Month */
             t.mDay,                  /* Date */
             t.mHour,                 /* Hour */
             t.mMinute,               /* Minute */
             t.mSecond);              /* Second */

    thisCalendar.set (Calendar.ZONE_OFFSET,     /* Minutes Offset, in Milliseconds */
            mMinDiff * 60 * 1000);
    otherCalendar.set (Calendar.ZONE_OFFSET,    /* Minutes Offset, in Milliseconds */
             t.mMinDiff * 60 * 1000);
    thisCalendar.set (Calendar.DST_OFFSET, 0);
    otherCalendar.set (Calendar.DST_OFFSET, 0);

    if (thisCalendar.before (otherCalendar))
      return (-1);
    else if (thisCalendar.after (otherCalendar))
      return (1);
    else
      return (0);
  }
}
