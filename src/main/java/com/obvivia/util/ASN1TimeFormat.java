package com.obvivia.util;

import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.asn1.UTCTime;

/**
 * Converts UTCTime and GeneralizedTime values between their components and
 * their text.
 * <p>
 * UTCTime (X.680 clause 47) is read as <code>YYMMDDhhmm[ss]</code> followed by
 * <code>Z</code> or a difference from UTC <code>+hhmm</code> / <code>-hhmm</code>.
 * GeneralizedTime (X.680 clause 46) is read as <code>YYYYMMDDhh[mm[ss]]</code>,
 * with an optional decimal fraction (full stop or comma) of the last of hours,
 * minutes and seconds, followed by nothing (local time), <code>Z</code>, or a
 * difference <code>+hh[mm]</code> / <code>-hh[mm]</code>. A fraction is kept to
 * the millisecond.
 * <p>
 * Both are written in the form X.690 (11.7, 11.8) requires of DER and CER: the
 * seconds present, a fraction of the seconds with a full stop and no trailing
 * zeros, and <code>Z</code> for a UTC value; a GeneralizedTime that is not UTC
 * is written with its difference from UTC, or none for local time. The
 * compatibility options of the coders can ask for zero seconds to be left out,
 * as older encoders did. The canonical readers accept only the DER form.
 */
abstract public class ASN1TimeFormat
{
    /*
     * UTCTime
     */

    /**
     * Reads a UTCTime value into <code>time</code>.
     *
     * @param value  the text, for example <code>0802151230Z</code>
     * @param time   the object to fill, or null to fill a new one
     * @return the filled object
     * @throws BadTimeFormatException the text is not a UTCTime value
     */
    public static UTCTime parseUTCTime(String value, UTCTime time)
        throws BadTimeFormatException
    {
        return parseUTCTime(value, time, false);
    }

    /**
     * Reads a UTCTime value in the DER form <code>YYMMDDhhmmssZ</code> into
     * <code>time</code>.
     *
     * @param value  the text
     * @param time   the object to fill, or null to fill a new one
     * @return the filled object
     * @throws BadTimeFormatException the text is not a UTCTime value in the DER
     *         form
     */
    public static UTCTime parseCanonicalUTCTime(String value, UTCTime time)
        throws BadTimeFormatException
    {
        return parseUTCTime(value, time, true);
    }

    private static UTCTime parseUTCTime(String value, UTCTime time,
            boolean canonical)
        throws BadTimeFormatException
    {
        ISO8601TimeFormat.Cursor r = reader(value, "UTCTime");
        int year = r.number(2);
        int month = r.number(2);
        int day = r.number(2);
        int hour = r.number(2);
        int minute = r.number(2);
        int second = 0;
        if (r.digitRun() > 0)
            second = r.number(2);
        else if (canonical)
            throw r.error("the seconds");
        int difference;
        if (r.accept('Z')) {
            difference = 0;
        } else if (canonical) {
            throw r.error("Z");
        } else if (r.peek() == '+' || r.peek() == '-') {
            difference = difference(r, true);
        } else {
            throw r.error("Z or a difference from UTC");
        }
        r.expectEnd();

        UTCTime result = time == null ? new UTCTime() : time;
        result.setValue(new int[] {
            year, month, day, hour, minute, second, difference });
        return result;
    }

    /**
     * Writes a UTCTime value as <code>YYMMDDhhmmssZ</code>, or with the
     * difference from UTC <code>+hhmm</code> / <code>-hhmm</code> in place of
     * <code>Z</code> when it is not zero.
     *
     * @param time the value
     * @return its text
     * @throws BadTimeValueException a component cannot be written
     */
    public static String formatUTCTime(UTCTime time)
        throws BadTimeValueException
    {
        return formatUTCTime(time, false);
    }

    /**
     * Writes a UTCTime value as {@link #formatUTCTime(UTCTime)} does, leaving
     * out the seconds when they are zero if asked to.
     *
     * @param time                 the value
     * @param truncateZeroSeconds  true to write <code>YYMMDDhhmmZ</code> when the
     *                             seconds are zero
     * @return its text
     * @throws BadTimeValueException a component cannot be written
     */
    public static String formatUTCTime(UTCTime time,
            boolean truncateZeroSeconds)
        throws BadTimeValueException
    {
        int year = time.getYear();
        if (year < 0)
            throw new BadTimeValueException("Year = " + year);
        StringBuffer sb = new StringBuffer(17);
        ISO8601TimeFormat.appendPadded(sb, year % 100, 2);
        ISO8601TimeFormat.appendPadded(sb, time.getMonth(), 2);
        ISO8601TimeFormat.appendPadded(sb, time.getDay(), 2);
        ISO8601TimeFormat.appendPadded(sb, time.getHour(), 2);
        ISO8601TimeFormat.appendPadded(sb, time.getMinute(), 2);
        if (!(truncateZeroSeconds && time.getSecond() == 0))
            ISO8601TimeFormat.appendPadded(sb, time.getSecond(), 2);
        int difference = time.getMinuteDifferential();
        if (difference == 0)
            sb.append('Z');
        else
            appendDifference(sb, difference);
        return sb.toString();
    }

    /*
     * GeneralizedTime
     */

    /**
     * Reads a GeneralizedTime value into <code>time</code>.
     *
     * @param value  the text, for example <code>20080215123015.25Z</code>
     * @param time   the object to fill, or null to fill a new one
     * @return the filled object
     * @throws BadTimeFormatException the text is not a GeneralizedTime value
     */
    public static GeneralizedTime parseGeneralizedTime(String value,
            GeneralizedTime time)
        throws BadTimeFormatException
    {
        return parseGeneralizedTime(value, time, false);
    }

    /**
     * Reads a GeneralizedTime value in the DER form
     * <code>YYYYMMDDhhmmss[.f]Z</code> (a fraction without trailing zeros) into
     * <code>time</code>.
     *
     * @param value  the text
     * @param time   the object to fill, or null to fill a new one
     * @return the filled object
     * @throws BadTimeFormatException the text is not a GeneralizedTime value in
     *         the DER form
     */
    public static GeneralizedTime parseCanonicalGeneralizedTime(String value,
            GeneralizedTime time)
        throws BadTimeFormatException
    {
        return parseGeneralizedTime(value, time, true);
    }

    private static GeneralizedTime parseGeneralizedTime(String value,
            GeneralizedTime time, boolean canonical)
        throws BadTimeFormatException
    {
        final int cHOUR_MS = 3600000;
        final int cMINUTE_MS = 60000;
        final int cSECOND_MS = 1000;

        ISO8601TimeFormat.Cursor r = reader(value, "GeneralizedTime");
        int year = r.number(4);
        int month = r.number(2);
        int day = r.number(2);
        int hour = r.number(2);
        int minute = 0;
        int second = 0;
        int millisecond = 0;
        int unit = cHOUR_MS;
        if (r.digitRun() > 0) {
            minute = r.number(2);
            unit = cMINUTE_MS;
            if (r.digitRun() > 0) {
                second = r.number(2);
                unit = cSECOND_MS;
            }
        }
        if (canonical && unit != cSECOND_MS)
            throw r.error("the seconds");
        if (r.peek() == '.' || r.peek() == ',') {
            if (canonical && r.peek() == ',')
                throw r.error("a full stop");
            r.mPos++;
            int digits = r.digitRun();
            if (digits == 0)
                throw r.error("the digits of the fraction");
            if (canonical && value.charAt(r.mPos + digits - 1) == '0')
                throw r.error("a fraction without trailing zeros");
            // The fraction of the last unit, in milliseconds; nine digits are
            // more than a millisecond needs.
            long numerator = 0;
            long denominator = 1;
            for (int i = 0; i < digits; i++) {
                int d = value.charAt(r.mPos++) - '0';
                if (i < 9) {
                    numerator = numerator * 10 + d;
                    denominator *= 10;
                }
            }
            long ms = numerator * unit / denominator;
            if (unit == cHOUR_MS) {
                minute = (int) (ms / cMINUTE_MS);
                ms %= cMINUTE_MS;
            }
            if (unit != cSECOND_MS) {
                second = (int) (ms / cSECOND_MS);
                ms %= cSECOND_MS;
            }
            millisecond = (int) ms;
        }
        boolean utc = false;
        int difference = 0;
        if (r.accept('Z')) {
            utc = true;
        } else if (canonical) {
            throw r.error("Z");
        } else if (r.peek() == '+' || r.peek() == '-') {
            difference = difference(r, false);
        }
        r.expectEnd();

        GeneralizedTime result = time == null ? new GeneralizedTime() : time;
        result.setValue(new int[] {
            year, month, day, hour, minute, second, difference, millisecond },
            utc);
        return result;
    }

    /**
     * Writes a GeneralizedTime value as <code>YYYYMMDDhhmmss</code>, then the
     * milliseconds as a fraction without trailing zeros when they are not zero,
     * then <code>Z</code> for a UTC value, or the difference from UTC
     * <code>+hhmm</code> / <code>-hhmm</code> when it is not zero.
     *
     * @param time the value
     * @return its text
     * @throws BadTimeValueException a component cannot be written
     */
    public static String formatGeneralizedTime(GeneralizedTime time)
        throws BadTimeValueException
    {
        return formatGeneralizedTime(time, false);
    }

    /**
     * Writes a GeneralizedTime value as {@link #formatGeneralizedTime(
     * GeneralizedTime)} does, leaving out the seconds when they and the
     * milliseconds are zero if asked to.
     *
     * @param time                 the value
     * @param truncateZeroSeconds  true to write <code>YYYYMMDDhhmm</code> when
     *                             the seconds and milliseconds are zero
     * @return its text
     * @throws BadTimeValueException a component cannot be written
     */
    public static String formatGeneralizedTime(GeneralizedTime time,
            boolean truncateZeroSeconds)
        throws BadTimeValueException
    {
        StringBuffer sb = new StringBuffer(24);
        ISO8601TimeFormat.appendPadded(sb, time.getYear(), 4);
        ISO8601TimeFormat.appendPadded(sb, time.getMonth(), 2);
        ISO8601TimeFormat.appendPadded(sb, time.getDay(), 2);
        ISO8601TimeFormat.appendPadded(sb, time.getHour(), 2);
        ISO8601TimeFormat.appendPadded(sb, time.getMinute(), 2);
        int millisecond = time.getMillisecond();
        if (!(truncateZeroSeconds && time.getSecond() == 0
                && millisecond == 0))
            ISO8601TimeFormat.appendPadded(sb, time.getSecond(), 2);
        if (millisecond != 0) {
            int length = sb.length();
            sb.append('.');
            ISO8601TimeFormat.appendPadded(sb, millisecond, 3);
            while (sb.charAt(sb.length() - 1) == '0')
                sb.setLength(sb.length() - 1);
            if (sb.length() == length + 1)
                sb.setLength(length);
        }
        if (time.getIsUTCTime())
            sb.append('Z');
        else if (time.getMinuteDifferential() != 0)
            appendDifference(sb, time.getMinuteDifferential());
        return sb.toString();
    }

    /*
     * Helpers
     */

    /**
     * Writes a difference from UTC in minutes as <code>+hhmm</code> or
     * <code>-hhmm</code>.
     */
    private static void appendDifference(StringBuffer sb, int difference)
        throws BadTimeValueException
    {
        sb.append(difference < 0 ? '-' : '+');
        int abs = Math.abs(difference);
        ISO8601TimeFormat.appendPadded(sb, abs / 60, 2);
        ISO8601TimeFormat.appendPadded(sb, abs % 60, 2);
    }

    /**
     * Reads a difference from UTC, <code>+hhmm</code> or <code>-hhmm</code> (or
     * <code>+hh</code> when the minutes are optional), in minutes.
     */
    private static int difference(ISO8601TimeFormat.Cursor r,
            boolean minutesRequired)
        throws BadTimeFormatException
    {
        int sign = r.peek() == '-' ? -1 : 1;
        r.mPos++;
        int hours = r.number(2);
        int minutes = 0;
        if (minutesRequired || r.digitRun() > 0)
            minutes = r.number(2);
        if (minutes > 59)
            throw r.error("the minutes of the difference from UTC");
        return sign * (hours * 60 + minutes);
    }

    private static ISO8601TimeFormat.Cursor reader(String value, String type)
        throws BadTimeFormatException
    {
        if (value == null)
            throw new BadTimeFormatException("No " + type + " value");
        return new ISO8601TimeFormat.Cursor(value, 0, value.length(), null);
    }
}
