package com.obvivia.asn1;

import com.obvivia.util.BadTimeFormatException;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Abstract base class for basic ASN.1 ISO 8601 time types
 */
public abstract class AbstractISO8601Time
  extends AbstractData
  implements ISO8601TimeInterface, Comparable {
  public AbstractISO8601Time() {}

  public AbstractISO8601Time(String time) throws BadTimeFormatException {
    setValue(time);
  }

  public abstract void setValue(String time) throws BadTimeFormatException;

  public boolean isDuration() { return false; }
  public void setDuration(boolean id) {}

  public final Date toDate() {
    return(toFillCalendar(Calendar.getInstance()).getTime());
  }

  public Calendar toFillCalendar(Calendar c) {
    // Clearing first means fields absent from this value take calendar defaults instead of the
    // current time that getInstance filled in.
    c.clear();
    // ISO 8601 weeks start on Monday and week 1 holds the first Thursday.
    c.setFirstDayOfWeek(Calendar.MONDAY);
    c.setMinimalDaysInFirstWeek(4);

    // Integer.MIN_VALUE marks an absent component throughout. A century becomes the first year of
    // that century, so 20 gives 1901 and -1 gives 1 BC. No other field is used in that case.
    int century = get(14);
    if (century != Integer.MIN_VALUE) {
      if (century < 0) {
        c.set(Calendar.ERA, GregorianCalendar.BC);
        c.set(Calendar.YEAR, (-century - 1) * 100 + 1);
      } else {
        c.set(Calendar.YEAR, (century - 1) * 100 + 1);
      }
      return(c);
    } else {
      int year    = get(1);
      int month   = get(2);
      int week    = get(3);
      int day     = get(4);
      int yearday = get(5);
      int weekday = get(6);
      int hour    = get(7);
      int minute  = get(8);
      int second  = get(9);
      int frac    = get(11);
      int z       = get(12);

      int smallest = 0;
      int msec = 0;

      // smallest ends as the last present field in this check order, not the finest unit. Yearday
      // is checked after weekday, so when both are present smallest is 5.
      if (year != Integer.MIN_VALUE) {
        smallest = 1;
        // A negative year maps to the BC era, e.g. -5 becomes 5 BC.
        if (year < 0) {
          c.set(Calendar.ERA, GregorianCalendar.BC);
          c.set(Calendar.YEAR, -year);
        } else
          c.set(Calendar.YEAR, year);
      }

      if (month != Integer.MIN_VALUE) {
        smallest = 2;
        if (month > 0)
          c.set(Calendar.MONTH, month - 1);
      }
      if (day != Integer.MIN_VALUE) {
        smallest = 4;
        if (day > 0)
          c.set(Calendar.DATE, day);
      }
      if (week != Integer.MIN_VALUE) {
        smallest = 3;
        c.set(Calendar.WEEK_OF_YEAR, week);
      }
      if (weekday != Integer.MIN_VALUE) {
        smallest = 6;
        // ISO weekdays run from 1 (Monday) to 7 (Sunday), while Calendar counts Sunday as 1. So 7
        // maps to 1 and every other day shifts up by one.
        c.set(Calendar.DAY_OF_WEEK, weekday == 7 ? 1 : weekday + 1);
      }
      if (yearday != Integer.MIN_VALUE) {
        smallest = 5;
        c.set(Calendar.DAY_OF_YEAR, yearday);
      }
      if (hour != Integer.MIN_VALUE) {
        smallest = 7;
        c.set(Calendar.HOUR, hour);
      }
      if (minute != Integer.MIN_VALUE) {
        smallest = 8;
        c.set(Calendar.MINUTE, minute);
      }
      if (second != Integer.MIN_VALUE) {
        smallest = 9;
        c.set(Calendar.SECOND, second);
      }
      if (frac != Integer.MIN_VALUE) {
        // The fraction is frac / 10^fracdigits, e.g. frac 25 with 2 digits is 25/100.
        int fractmp1 = frac;
        int fractmp2 = 1;
        int fracdigits = get(10);
        for (int dig = 0; dig < fracdigits; dig++) {
          fractmp2 *= 10;
        }
        boolean daydisabled = false;

        // The fraction applies to the smallest field set; each case carries
        // the remainder down to the next smaller unit.
        switch (smallest) {
          // With no field set, the fraction is ignored. A smallest of 5 or 6 takes the fraction
          // as a fraction of that day.
          case 0: {
            break;
          }
          case 1: { // year
            // No Java concept of fractional year, use fractional days instead.
            fractmp1 = frac * 365;
            daydisabled = true;
            c.set(Calendar.DAY_OF_YEAR, fractmp1 / fractmp2 + 1);
            fractmp1 %= fractmp2;
          }
          case 2: // month
          case 3: { // week
            if (smallest == 3) {
              fractmp1 = frac * 7;
              int wday = fractmp1 / fractmp2 + 1;
              c.set(Calendar.DAY_OF_WEEK, wday == 7 ? 1 : wday + 1);
              fractmp1 %= fractmp2;
            } else {
              if (!daydisabled) {
                // Java doesn't allow fractional month, so lets use Fractional
                // days instead.
                fractmp1 = frac * 30;
                c.set(Calendar.DATE, fractmp1 / fractmp2 + 1);
                fractmp1 %= fractmp2;
              }
            }
          }
          case 4: // day
          case 5: // day of year
          case 6: { // weekday
            fractmp1 *= 24;
            c.set(Calendar.HOUR, fractmp1 / fractmp2);
            fractmp1 %= fractmp2;
          }
          case 7: { // hour
            // Example: an hour with fraction 25/100 gives 25*60 = 1500, and 1500/100 = 15 minutes.
            // The remainder 0 leaves seconds and msec at 0.
            fractmp1 *= 60;
            int minutes = fractmp1 / fractmp2;
            fractmp1 %= fractmp2;
            c.set(Calendar.MINUTE, minutes);
          }
          case 8: { // minute
            fractmp1 *= 60;
            int sec = fractmp1 / fractmp2;
            fractmp1 %= fractmp2;
            c.set(Calendar.SECOND, sec);
            // The remaining fraction of a second becomes whole milliseconds, truncated.
            msec = fractmp1 * 1000 / fractmp2;
            break;
          }
          case 9: { // second
            msec = fractmp1 * 1000 / fractmp2;
            break;
          }
        }
      }
      c.set(Calendar.MILLISECOND, msec);
      // The zone is held in minutes but Calendar wants milliseconds, e.g. 60 gives 3,600,000.
      if (z != Integer.MIN_VALUE) {
        c.set(Calendar.ZONE_OFFSET, z * 60 * 1000);
        c.set(Calendar.DST_OFFSET, 0);
      }
    }

    return(c);
  }

  /**
   * Returns a Date representation, filling only the fields that are set.
   */
  public Date toDate(Calendar c) {
    return(toFillCalendar(c).getTime());
  }

  /**
   * Compares the two times as the calendar instants built by toFillCalendar.
   */
  public int compareTo(AbstractISO8601Time t) {
    // Both calendars use the default zone and locale, so values without an explicit zone are
    // compared as times in that zone.
    Calendar thisCalendar = Calendar.getInstance();
    Calendar otherCalendar = Calendar.getInstance();

    thisCalendar = toFillCalendar(thisCalendar);
    otherCalendar = t.toFillCalendar(otherCalendar);
    if (thisCalendar.before(otherCalendar))
      return (-1);
    else if (thisCalendar.after(otherCalendar))
      return (1);
    else
      return(0);
  }

  /**
   * Like compareTo, but builds both calendars in the given time zone and
   * locale.
   */
  public int compareTo(AbstractISO8601Time t, TimeZone tz, Locale l) {
    Calendar thisCalendar = Calendar.getInstance(tz, l);
    Calendar otherCalendar = Calendar.getInstance(tz, l);

    thisCalendar = toFillCalendar(thisCalendar);
    otherCalendar = t.toFillCalendar(otherCalendar);
    if (thisCalendar.before(otherCalendar))
      return (-1);
    else if (thisCalendar.after(otherCalendar))
      return (1);
    else
      return (0);
  }

  /**
   * Unlike compareTo, this orders field by field and does not build instants. An argument that is
   * not an AbstractISO8601Time throws ClassCastException.
   */
  public final int abstractCompareTo(AbstractData o) {
    if (this == o) return (0);
    if (o == null) throw new NullPointerException();
    return (doCompare((AbstractISO8601Time) o));
  }

  int compare(int x, int y) {
    return (x < y ? -1 : (x > y ? 1 : 0));
  }

  /**
   * Default implementation of the function that compares two ISO8601TimeInterface
   * implementations field by field.
   */
  int doCompare(ISO8601TimeInterface o) {
    int i;
    // Absent fields hold Integer.MIN_VALUE, so a missing component sorts before any present one.
    if ((i = compare(get(1), o.get(1))) != 0) // year
      return (i);
    if ((i = compare(get(2), o.get(2))) != 0) // month
      return (i);
    if ((i = compare(get(3), o.get(3))) != 0) // week
      return (i);
    if ((i = compare(get(4), o.get(4))) != 0) // day
      return (i);
    if ((i = compare(get(5), o.get(5))) != 0) // day of year
      return (i);
    if ((i = compare(get(6), o.get(6))) != 0) // weekday
      return (i);
    if ((i = compare(get(7), o.get(7))) != 0) // hour
      return (i);
    if ((i = compare(get(8), o.get(8))) != 0) // minute
      return (i);
    if ((i = compare(get(9), o.get(9))) != 0) // second
      return (i);
    if (get(11) != Integer.MIN_VALUE && o.get(11) != Integer.MIN_VALUE) {
      // A fraction is get(11) / 10^get(10): .5 sorts after .25 and equals .50
      if ((i = BigDecimal.valueOf(get(11), get(10)).compareTo(BigDecimal.valueOf(o.get(11), o.get(10)))) != 0)
        return (i);
    } else if ((i = compare(get(11), o.get(11))) != 0) // fraction
      return (i);
    if ((i = compare(get(12), o.get(12))) != 0) // time zone
      return (i);
    if ((i = compare(get(14), o.get(14))) != 0) // century
      return (i);
    return (0);
  }

  /**
   * Base implementation treats any two time settings as compatible;
   * subclasses may override it to take resolution into account.
   */
  public boolean compareTimeSetting(AbstractISO8601Time o) {
    return (true);
  }
}
