package com.obvivia.util;

import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601Date;
import com.obvivia.asn1.ISO8601DateTime;
import com.obvivia.asn1.ISO8601Duration;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601Time;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.asn1.ISO8601TimeOfDay;
import com.obvivia.metadata.TypeInfo;

/**
 * Converts the values of the time types of X.680 clause 38 (TIME, DATE,
 * TIME-OF-DAY, DATE-TIME, DURATION) between their components and their text,
 * as ISO 8601 writes them:
 * <ul>
 * <li>dates: a century <code>20</code>, a year <code>2008</code> (a negative
 *     year <code>-0044</code>, a large one <code>+12345</code>), and
 *     <code>2008-02</code>, <code>2008-02-15</code>, <code>2008-046</code>,
 *     <code>2008-W07</code>, <code>2008-W07-5</code>;</li>
 * <li>times of day: <code>12</code>, <code>12:30</code>, <code>12:30:15</code>,
 *     with a decimal fraction of the last component (<code>12:30:15.25</code>)
 *     and <code>Z</code> or a difference from UTC (<code>+01</code>,
 *     <code>-05:30</code>);</li>
 * <li>dates and times joined by <code>T</code>;</li>
 * <li>durations: <code>P1Y2M10DT2H30M</code>, <code>P3W</code>, with a
 *     decimal fraction of the last component (<code>PT0.5S</code>).</li>
 * </ul>
 * The extended format, with the separators <code>-</code> and <code>:</code>, is
 * the one of the value notation and of XER; the basic format, without them, is
 * the one X.690 gives for the BER encodings of DATE (<code>YYYYMMDD</code>),
 * TIME-OF-DAY (<code>hhmmss</code>) and DATE-TIME (<code>YYYYMMDDhhmmss</code>).
 * Either decimal sign is read; the full stop is written.
 * <p>
 * The components are read and written through {@link ISO8601TimeInterface}.
 * Reading checks the notation only; the ranges of the components are checked by
 * the coders.
 */
abstract public class ISO8601TimeFormat
{
    /* The component numbers of ISO8601TimeInterface. */
    private static final int cYEAR = 1;
    private static final int cMONTH = 2;
    private static final int cWEEK = 3;
    private static final int cDAY = 4;
    private static final int cYEAR_DAY = 5;
    private static final int cWEEK_DAY = 6;
    private static final int cHOUR = 7;
    private static final int cMINUTE = 8;
    private static final int cSECOND = 9;
    private static final int cFRACTION_DIGITS = 10;
    private static final int cFRACTION = 11;
    private static final int cDIFFERENCE = 12;
    private static final int cUTC = 13;
    private static final int cCENTURY = 14;
    private static final int cYEAR_DIGITS = 15;
    private static final int cFIELDS = 16;

    private static final int cUNSET = Integer.MIN_VALUE;

    /* The notations accepted when reading. */
    private static final int cBASIC = 1;
    private static final int cEXTENDED = 2;
    private static final int cEITHER = 3;

    /* The kinds of value read. */
    private static final int cKIND_DATE = 1;
    private static final int cKIND_TIME_OF_DAY = 2;
    private static final int cKIND_DATE_TIME = 3;
    private static final int cKIND_DURATION = 4;
    private static final int cKIND_TIME = 5;

    /* The components each kind holds (bit n for component n). */
    private static final int cDATE_FIELDS =
        1 << cYEAR | 1 << cMONTH | 1 << cDAY | 1 << cYEAR_DIGITS;
    private static final int cTIME_OF_DAY_FIELDS =
        1 << cHOUR | 1 << cMINUTE | 1 << cSECOND;
    private static final int cDATE_TIME_FIELDS =
        cDATE_FIELDS | cTIME_OF_DAY_FIELDS;
    private static final int cDURATION_FIELDS =
        1 << cYEAR | 1 << cMONTH | 1 << cWEEK | 1 << cDAY | 1 << cHOUR
        | 1 << cMINUTE | 1 << cSECOND | 1 << cFRACTION_DIGITS | 1 << cFRACTION;
    private static final int cALL_FIELDS = 0xFFFE;

    /* The universal tags of the useful time types. */
    private static final int cTAG_DATE = 31;
    private static final int cTAG_DATE_TIME = 33;
    private static final int cTAG_DURATION = 34;

    private static final String[] cKIND_NAMES = {
        null, "DATE", "TIME-OF-DAY", "DATE-TIME", "DURATION", "TIME"
    };

    /*
     * Parsing
     */

    /**
     * Reads a DATE value, in either notation, into <code>time</code>.
     *
     * @param value  the text, for example <code>2008-02-15</code>
     * @param time   the object to fill (its components are replaced), or null
     *               to fill a new ISO8601Date
     * @return the filled object
     * @throws BadTimeFormatException the text is not a date
     */
    public static ISO8601TimeInterface parseISO8601Date(String value,
            AbstractISO8601Time time)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_DATE, cEITHER);
    }

    /**
     * Reads a DATE value in the given notation into <code>time</code>.
     *
     * @param value  the text
     * @param time   the object to fill, or null to fill a new ISO8601Date
     * @param basic  true for the basic notation (<code>20080215</code>), false
     *               for the extended one (<code>2008-02-15</code>)
     * @return the filled object
     * @throws BadTimeFormatException the text is not a date in that notation
     */
    public static ISO8601TimeInterface parseISO8601Date(String value,
            AbstractISO8601Time time, boolean basic)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_DATE, basic ? cBASIC : cEXTENDED);
    }

    /**
     * Reads a TIME-OF-DAY value, in either notation, into <code>time</code>.
     *
     * @param value  the text, for example <code>12:30:15</code>
     * @param time   the object to fill, or null to fill a new ISO8601TimeOfDay
     * @return the filled object
     * @throws BadTimeFormatException the text is not a time of day
     */
    public static ISO8601TimeInterface parseISO8601TimeOfDay(String value,
            AbstractISO8601Time time)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_TIME_OF_DAY, cEITHER);
    }

    /**
     * Reads a TIME-OF-DAY value in the given notation into <code>time</code>.
     *
     * @param value  the text
     * @param time   the object to fill, or null to fill a new ISO8601TimeOfDay
     * @param basic  true for the basic notation (<code>123015</code>), false for
     *               the extended one (<code>12:30:15</code>)
     * @return the filled object
     * @throws BadTimeFormatException the text is not a time of day in that
     *         notation
     */
    public static ISO8601TimeInterface parseISO8601TimeOfDay(String value,
            AbstractISO8601Time time, boolean basic)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_TIME_OF_DAY, basic ? cBASIC : cEXTENDED);
    }

    /**
     * Reads a DATE-TIME value, in either notation, into <code>time</code>.
     *
     * @param value  the text, for example <code>2008-02-15T12:30:15</code>
     * @param time   the object to fill, or null to fill a new ISO8601DateTime
     * @return the filled object
     * @throws BadTimeFormatException the text is not a date and time
     */
    public static ISO8601TimeInterface parseISO8601DateTime(String value,
            AbstractISO8601Time time)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_DATE_TIME, cEITHER);
    }

    /**
     * Reads a DATE-TIME value in the given notation into <code>time</code>.
     *
     * @param value  the text
     * @param time   the object to fill, or null to fill a new ISO8601DateTime
     * @param basic  true for the basic notation (<code>20080215123015</code>;
     *               a <code>T</code> before the time is also read), false for
     *               the extended one (<code>2008-02-15T12:30:15</code>)
     * @return the filled object
     * @throws BadTimeFormatException the text is not a date and time in that
     *         notation
     */
    public static ISO8601TimeInterface parseISO8601DateTime(String value,
            AbstractISO8601Time time, boolean basic)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_DATE_TIME, basic ? cBASIC : cEXTENDED);
    }

    /**
     * Reads a DURATION value into <code>time</code>.
     *
     * @param value  the text, for example <code>P1Y2M10DT2H30M</code>
     * @param time   the object to fill (an ISO8601Time is marked as a
     *               duration), or null to fill a new ISO8601Duration
     * @return the filled object
     * @throws BadTimeFormatException the text is not a duration
     */
    public static ISO8601TimeInterface parseISO8601Duration(String value,
            AbstractISO8601Time time)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_DURATION, cEITHER);
    }

    /**
     * Reads a DURATION value into <code>time</code>. A duration has one notation;
     * the flag is there for symmetry with the other types.
     *
     * @param value  the text
     * @param time   the object to fill, or null to fill a new ISO8601Duration
     * @param basic  the notation asked for (not used)
     * @return the filled object
     * @throws BadTimeFormatException the text is not a duration
     */
    public static ISO8601TimeInterface parseISO8601Duration(String value,
            AbstractISO8601Time time, boolean basic)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_DURATION, cEITHER);
    }

    /**
     * Reads one time point or one duration of the TIME type, in either notation,
     * into <code>time</code>: a century, a date, a time of day, a date and time,
     * or a duration. Intervals and recurring intervals are read by
     * {@link GenericISO8601Value}.
     *
     * @param value  the text
     * @param time   the object to fill, or null to fill a new ISO8601Time
     * @return the filled object
     * @throws BadTimeFormatException the text is not a time point or duration
     */
    public static ISO8601TimeInterface parseISO8601Time(String value,
            ISO8601Time time)
        throws BadTimeFormatException
    {
        return parse(value, time, cKIND_TIME, cEITHER);
    }

    /**
     * Reads the text into the components, checks that the target kind holds
     * them, and stores them.
     */
    private static ISO8601TimeInterface parse(String value,
            AbstractISO8601Time time, int kind, int form)
        throws BadTimeFormatException
    {
        if (value == null)
            throw new BadTimeFormatException("No " + cKIND_NAMES[kind]
                + " value");
        int[] fields = new int[cFIELDS];
        for (int i = 0; i < cFIELDS; i++)
            fields[i] = cUNSET;

        int allowed;
        boolean duration = false;
        switch (kind) {
            case cKIND_DATE:
                parseDate(new Cursor(value, 0, value.length(), fields), form);
                allowed = cDATE_FIELDS;
                break;
            case cKIND_TIME_OF_DAY:
                parseTime(new Cursor(value, 0, value.length(), fields),
                    form);
                allowed = cTIME_OF_DAY_FIELDS;
                break;
            case cKIND_DATE_TIME:
                parseDateTime(value, fields, form);
                allowed = cDATE_TIME_FIELDS;
                break;
            case cKIND_DURATION:
                parseDuration(new Cursor(value, 0, value.length(), fields));
                allowed = cDURATION_FIELDS;
                duration = true;
                break;
            default:
                if (value.length() > 0 && value.charAt(0) == 'P') {
                    parseDuration(new Cursor(value, 0, value.length(), fields));
                    duration = true;
                } else {
                    parsePoint(value, fields);
                }
                allowed = cALL_FIELDS;
                break;
        }
        for (int i = 1; i < cFIELDS; i++) {
            if (fields[i] != cUNSET && (allowed & (1 << i)) == 0)
                throw new BadTimeFormatException("The time value " + value
                    + " has a component that a " + cKIND_NAMES[kind]
                    + " value does not have");
        }

        ISO8601TimeInterface result = time;
        if (result == null) {
            switch (kind) {
                case cKIND_DATE:
                    result = new ISO8601Date();
                    break;
                case cKIND_TIME_OF_DAY:
                    result = new ISO8601TimeOfDay();
                    break;
                case cKIND_DATE_TIME:
                    result = new ISO8601DateTime();
                    break;
                case cKIND_DURATION:
                    result = new ISO8601Duration();
                    break;
                default:
                    result = new ISO8601Time();
                    break;
            }
        }
        result.clear();
        for (int i = 1; i < cFIELDS; i++) {
            if (fields[i] != cUNSET)
                result.set(i, fields[i]);
        }
        if (duration)
            result.setDuration(true);
        return result;
    }

    /**
     * Reads a date, then a time after the designator <code>T</code>; in the basic
     * notation the time may also follow the eight digits of the date directly.
     */
    private static void parseDateTime(String value, int[] fields, int form)
        throws BadTimeFormatException
    {
        int len = value.length();
        int t = value.indexOf('T');
        if (t < 0 && form != cEXTENDED && len > 8 && isDigits(value, 0, len))
            t = 8;
        if (t < 0) {
            parseDate(new Cursor(value, 0, len, fields), form);
        } else {
            parseDate(new Cursor(value, 0, t, fields), form);
            int from = value.charAt(t) == 'T' ? t + 1 : t;
            parseTime(new Cursor(value, from, len, fields), form);
        }
    }

    /**
     * Reads a time point of the TIME type: a date, a time of day (possibly after
     * <code>T</code>), or both joined by <code>T</code>. Without <code>T</code>,
     * the text is a time of day when it has a character only a time can have.
     */
    private static void parsePoint(String value, int[] fields)
        throws BadTimeFormatException
    {
        int len = value.length();
        int t = value.indexOf('T');
        if (t == 0) {
            parseTime(new Cursor(value, 1, len, fields), cEITHER);
        } else if (t > 0) {
            parseDate(new Cursor(value, 0, t, fields), cEITHER);
            parseTime(new Cursor(value, t + 1, len, fields), cEITHER);
        } else if (isTimeText(value)) {
            parseTime(new Cursor(value, 0, len, fields), cEITHER);
        } else {
            parseDate(new Cursor(value, 0, len, fields), cEITHER);
        }
    }

    /**
     * Tells a time of day written without <code>T</code> from a date: a colon, a
     * decimal sign, <code>Z</code>, <code>+</code>, a <code>-</code> after two or
     * six digits, or six digits alone.
     */
    private static boolean isTimeText(String value)
    {
        int len = value.length();
        if (len == 0)
            return false;
        char first = value.charAt(0);
        if (first == '+' || first == '-')
            return false;
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (c == ':' || c == '.' || c == ',' || c == 'Z' || c == '+')
                return true;
        }
        int run = 0;
        while (run < len && isDigit(value.charAt(run)))
            run++;
        if (run < len && value.charAt(run) == '-')
            return run != 4;
        return run == len && run == 6;
    }

    /**
     * Reads a date: a century, a year, or a year with a month, a month and day,
     * a day of the year, a week, or a week and day.
     */
    private static void parseDate(Cursor c, int form)
        throws BadTimeFormatException
    {
        int[] f = c.mFields;
        boolean separated = false;
        boolean unseparated = false;
        char first = c.peek();
        boolean signed = first == '+' || first == '-';
        if (signed)
            c.mPos++;
        int run = c.digitRun();
        if (run == 0)
            throw c.error("a year");
        if (!signed) {
            if (run == 2 && c.mPos + 2 == c.mEnd) {
                f[cCENTURY] = c.number(2);
                f[cYEAR_DIGITS] = 2;
                return;
            }
            if (run < 4)
                throw c.error("a year of four digits");
            f[cYEAR] = c.number(4);
            f[cYEAR_DIGITS] = 4;
        } else {
            // A signed year ends at a separator or a week; written without
            // separators, a negative year of four digits is followed by the
            // month and day or the day of the year, and any other run is one
            // large year.
            int sign = first == '-' ? -1 : 1;
            char next = c.charAt(c.mPos + run);
            int yearLength = run;
            if (next == 0 && (run == 2 || run == 3)) {
                f[cCENTURY] = sign * c.number(run);
                f[cYEAR_DIGITS] = run;
                return;
            }
            if (next != 0 && next != '-' && next != 'W')
                throw c.error("a signed year");
            if (next == 0 && form == cBASIC && sign < 0 && run >= 6
                    && run <= 8)
                yearLength = 4;
            if (yearLength < 4)
                throw c.error("a signed year of at least four digits");
            f[cYEAR] = sign * c.number(yearLength);
            f[cYEAR_DIGITS] = yearLength;
        }

        if (c.atEnd())
            return;
        if (c.peek() == '-') {
            c.mPos++;
            if (c.peek() == 'W') {
                c.mPos++;
                f[cWEEK] = c.number(2);
                if (c.accept('-'))
                    f[cWEEK_DAY] = c.number(1);
                separated = true;
            } else {
                run = c.digitRun();
                if (run == 2) {
                    f[cMONTH] = c.number(2);
                    if (c.accept('-')) {
                        f[cDAY] = c.number(2);
                        separated = true;
                    } else if (c.atEnd()) {
                        // YYYY-MM is written so in both notations
                    } else {
                        separated = true;
                    }
                } else if (run == 3) {
                    f[cYEAR_DAY] = c.number(3);
                    separated = true;
                } else {
                    throw c.error("a month or a day of the year");
                }
            }
        } else if (c.peek() == 'W') {
            c.mPos++;
            f[cWEEK] = c.number(2);
            if (c.digitRun() > 0)
                f[cWEEK_DAY] = c.number(1);
            unseparated = true;
        } else {
            run = c.digitRun();
            if (run == 2) {
                f[cMONTH] = c.number(2);
            } else if (run == 4) {
                f[cMONTH] = c.number(2);
                f[cDAY] = c.number(2);
            } else if (run == 3) {
                f[cYEAR_DAY] = c.number(3);
            } else {
                throw c.error("a month, a day or a week");
            }
            unseparated = true;
        }
        c.expectEnd();
        checkForm(c, form, separated, unseparated);
    }

    /**
     * Reads a time of day: hours, optional minutes and seconds, an optional
     * decimal fraction of the last of them, and an optional <code>Z</code> or
     * difference from UTC.
     */
    private static void parseTime(Cursor c, int form)
        throws BadTimeFormatException
    {
        int[] f = c.mFields;
        boolean separated = false;
        boolean unseparated = false;
        f[cHOUR] = c.number(2);
        if (c.accept(':')) {
            separated = true;
            f[cMINUTE] = c.number(2);
            if (c.accept(':'))
                f[cSECOND] = c.number(2);
        } else if (c.digitRun() > 0) {
            unseparated = true;
            f[cMINUTE] = c.number(2);
            if (c.digitRun() > 0)
                f[cSECOND] = c.number(2);
        }
        if (c.peek() == '.' || c.peek() == ',') {
            c.mPos++;
            int run = c.digitRun();
            if (run == 0 || run > 9)
                throw c.error("a decimal fraction of one to nine digits");
            f[cFRACTION_DIGITS] = run;
            f[cFRACTION] = c.number(run);
        }
        char z = c.peek();
        if (z == 'Z') {
            c.mPos++;
            f[cUTC] = 1;
        } else if (z == '+' || z == '-') {
            c.mPos++;
            int hours = c.number(2);
            int minutes = 0;
            if (c.accept(':')) {
                separated = true;
                minutes = c.number(2);
            } else if (c.digitRun() > 0) {
                unseparated = true;
                minutes = c.number(2);
            }
            if (minutes > 59)
                throw c.error("the minutes of the difference from UTC");
            f[cDIFFERENCE] = (z == '-' ? -1 : 1) * (hours * 60 + minutes);
        }
        c.expectEnd();
        checkForm(c, form, separated, unseparated);
    }

    /**
     * Reads a duration: <code>P</code>, then numbers with the designators Y, M, W
     * and D, then <code>T</code> and numbers with H, M and S, in that order; the
     * last number may have a decimal fraction.
     */
    private static void parseDuration(Cursor c)
        throws BadTimeFormatException
    {
        int[] f = c.mFields;
        if (!c.accept('P'))
            throw c.error("the designator P");
        boolean inTime = false;
        boolean timeComponent = false;
        boolean fraction = false;
        int last = 0;
        int order;
        int field;
        while (!c.atEnd()) {
            if (c.accept('T')) {
                if (inTime)
                    throw c.error("one designator T");
                inTime = true;
                continue;
            }
            if (fraction)
                throw c.error("the fraction on the last component only");
            int run = c.digitRun();
            if (run == 0 || run > 9)
                throw c.error("a number of one to nine digits");
            int value = c.number(run);
            int fractionDigits = 0;
            int fractionValue = 0;
            if (c.peek() == '.' || c.peek() == ',') {
                c.mPos++;
                fractionDigits = c.digitRun();
                if (fractionDigits == 0 || fractionDigits > 9)
                    throw c.error("a decimal fraction of one to nine digits");
                fractionValue = c.number(fractionDigits);
                fraction = true;
            }
            char d = c.peek();
            c.mPos++;
            if (!inTime) {
                switch (d) {
                    case 'Y': order = 1; field = cYEAR; break;
                    case 'M': order = 2; field = cMONTH; break;
                    case 'W': order = 3; field = cWEEK; break;
                    case 'D': order = 4; field = cDAY; break;
                    default: throw c.error("a designator Y, M, W or D");
                }
            } else {
                switch (d) {
                    case 'H': order = 5; field = cHOUR; break;
                    case 'M': order = 6; field = cMINUTE; break;
                    case 'S': order = 7; field = cSECOND; break;
                    default: throw c.error("a designator H, M or S");
                }
                timeComponent = true;
            }
            if (order <= last)
                throw c.error("the components in the order Y M W D T H M S");
            last = order;
            f[field] = value;
            if (fraction) {
                f[cFRACTION_DIGITS] = fractionDigits;
                f[cFRACTION] = fractionValue;
            }
        }
        if (last == 0 || (inTime && !timeComponent))
            throw c.error("a component after each designator P and T");
    }

    /**
     * Rejects separators in the basic notation, and components without them in
     * the extended one.
     */
    private static void checkForm(Cursor c, int form, boolean separated,
            boolean unseparated)
        throws BadTimeFormatException
    {
        if (form == cBASIC && separated)
            throw new BadTimeFormatException("The time value " + c.mText
                + " is not in the basic format");
        if (form == cEXTENDED && unseparated)
            throw new BadTimeFormatException("The time value " + c.mText
                + " is not in the extended format");
    }

    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    private static boolean isDigits(String s, int from, int to)
    {
        for (int i = from; i < to; i++) {
            if (!isDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * A position in a part of the text being read, with the components read
     * (ASN1TimeFormat reads with it too).
     */
    static final class Cursor
    {
        final String mText;
        final int mEnd;
        final int[] mFields;
        int mPos;

        Cursor(String text, int from, int to, int[] fields)
        {
            mText = text;
            mPos = from;
            mEnd = to;
            mFields = fields;
        }

        boolean atEnd()
        {
            return mPos >= mEnd;
        }

        char peek()
        {
            return mPos < mEnd ? mText.charAt(mPos) : 0;
        }

        char charAt(int pos)
        {
            return pos < mEnd ? mText.charAt(pos) : 0;
        }

        boolean accept(char c)
        {
            if (peek() != c)
                return false;
            mPos++;
            return true;
        }

        int digitRun()
        {
            int n = 0;
            while (mPos + n < mEnd && isDigit(mText.charAt(mPos + n)))
                n++;
            return n;
        }

        int number(int digits)
            throws BadTimeFormatException
        {
            if (digitRun() < digits)
                throw error(digits + " digit(s)");
            int value = 0;
            for (int i = 0; i < digits; i++)
                value = value * 10 + (mText.charAt(mPos++) - '0');
            return value;
        }

        void expectEnd()
            throws BadTimeFormatException
        {
            if (!atEnd())
                throw error("the end of the value");
        }

        BadTimeFormatException error(String expected)
        {
            return new BadTimeFormatException("Bad time value " + mText
                + ": expected " + expected + " at position " + mPos);
        }
    }

    /*
     * Formatting
     */

    /**
     * Writes the value of a DATE, TIME-OF-DAY, DATE-TIME, DURATION or TIME
     * object in the extended notation of the value notation.
     *
     * @param time the value
     * @return its text
     * @throws BadTimeValueException the components cannot be written
     */
    public static String formatAbstractISO8601Time(AbstractISO8601Time time)
        throws BadTimeValueException
    {
        return formatAbstractISO8601Time(time, false);
    }

    /**
     * Writes the value of a DATE, TIME-OF-DAY, DATE-TIME, DURATION or TIME
     * object.
     *
     * @param time   the value
     * @param basic  true for the basic notation (the BER encoding of X.690:
     *               <code>YYYYMMDD</code>, <code>hhmmss</code>,
     *               <code>YYYYMMDDhhmmss</code>), false for the extended one
     * @return its text
     * @throws BadTimeValueException the components cannot be written: none is
     *         set, one is set without the larger one it belongs to, or one has
     *         more digits than its place
     */
    public static String formatAbstractISO8601Time(AbstractISO8601Time time,
            boolean basic)
        throws BadTimeValueException
    {
        if (time.isDuration())
            return formatDuration(time);
        TypeInfo type = time.getBuiltinTypeInfo();
        int tag = type == null ? 0 : type.getTags().getTag(0);
        String s = formatPoint(time, basic, !(basic && tag == cTAG_DATE_TIME));
        // A TIME value of hours (and minutes) alone would read as a century
        // (or a year); the designator T marks it as a time.
        if ((tag < cTAG_DATE || tag > cTAG_DURATION) && time.get(cCENTURY) == cUNSET
                && time.get(cYEAR) == cUNSET && (s.length() == 2 || s.length() == 4)
                && isDigits(s, 0, s.length()))
            s = "T" + s;
        return s;
    }

    /**
     * Writes the text of a TIME value as it is held.
     *
     * @param value the value
     * @return its text
     * @throws BadTimeValueException the value has no text
     */
    public static String formatISO8601String(ISO8601String value)
        throws BadTimeValueException
    {
        String s = value.stringValue();
        if (s == null)
            throw new BadTimeValueException("The TIME value has no text");
        return s;
    }

    /**
     * Writes a TIME value in its one canonical text, the form the canonical
     * encodings use: the recurrence, the time points and the durations of the
     * value, each rebuilt from its components in the extended notation, with a
     * full stop as decimal sign, a difference from UTC as <code>+hh</code> or
     * <code>+hh:mm</code>, and a <code>T</code> before a time of day alone only
     * where it would otherwise read as a century or a year.
     * The components themselves (and with them the property settings of the
     * value) are kept.
     *
     * @param value the value
     * @return its canonical text
     * @throws BadTimeValueException the text is not a TIME value
     */
    public static String formatCanonicalISO8601String(ISO8601String value)
        throws BadTimeValueException
    {
        GenericISO8601Value v;
        try {
            v = new GenericISO8601Value(formatISO8601String(value));
        } catch (BadTimeFormatException e) {
            throw new BadTimeValueException(e.getMessage());
        }
        StringBuffer sb = new StringBuffer();
        int count = v.getRecurrenceCount();
        if (count != cUNSET) {
            sb.append('R');
            if (count > 0)
                appendPadded(sb, v.getRecurrenceDigits(), count);
            sb.append('/');
        }
        ISO8601TimeInterface start = v.getTime1();
        ISO8601TimeInterface duration = v.getDuration1();
        ISO8601TimeInterface end = v.getTime2();
        boolean slash = false;
        if (start != null) {
            sb.append(formatAbstractISO8601Time((AbstractISO8601Time) start,
                false));
            slash = true;
        }
        if (duration != null) {
            if (slash)
                sb.append('/');
            sb.append(formatDuration(duration));
            slash = true;
        }
        if (end != null) {
            if (slash)
                sb.append('/');
            sb.append(formatAbstractISO8601Time((AbstractISO8601Time) end,
                false));
        }
        return sb.toString();
    }

    /**
     * Writes a time point: the date, then the time of day, with its fraction and
     * time zone.
     */
    private static String formatPoint(ISO8601TimeInterface t, boolean basic,
            boolean designator)
        throws BadTimeValueException
    {
        StringBuffer sb = new StringBuffer();
        String sep = basic ? "" : "-";
        boolean date = true;
        int yearDigits = t.get(cYEAR_DIGITS);
        if (t.get(cCENTURY) != cUNSET) {
            appendYear(sb, t.get(cCENTURY), yearDigits, 2);
        } else if (t.get(cYEAR) != cUNSET) {
            appendYear(sb, t.get(cYEAR), yearDigits, 4);
            int month = t.get(cMONTH);
            int day = t.get(cDAY);
            int week = t.get(cWEEK);
            int weekDay = t.get(cWEEK_DAY);
            int yearDay = t.get(cYEAR_DAY);
            if (month != cUNSET) {
                if (week != cUNSET || yearDay != cUNSET || weekDay != cUNSET)
                    throw new BadTimeValueException("A date cannot have both a "
                        + "month and a week or a day of the year");
                sb.append(basic && day == cUNSET ? "-" : sep);
                appendPadded(sb, month, 2);
                if (day != cUNSET) {
                    sb.append(sep);
                    appendPadded(sb, day, 2);
                }
            } else if (week != cUNSET) {
                if (yearDay != cUNSET || day != cUNSET)
                    throw new BadTimeValueException("A date cannot have both a "
                        + "week and a day of the month or of the year");
                sb.append(sep).append('W');
                appendPadded(sb, week, 2);
                if (weekDay != cUNSET) {
                    sb.append(sep);
                    appendPadded(sb, weekDay, 1);
                }
            } else if (yearDay != cUNSET) {
                if (day != cUNSET || weekDay != cUNSET)
                    throw new BadTimeValueException("A date cannot have both a "
                        + "day of the year and another day");
                sb.append(sep);
                appendPadded(sb, yearDay, 3);
            } else if (day != cUNSET || weekDay != cUNSET) {
                throw new BadTimeValueException("A date has a day but no month "
                    + "or week");
            }
        } else {
            date = false;
            if (t.get(cMONTH) != cUNSET || t.get(cDAY) != cUNSET
                    || t.get(cWEEK) != cUNSET || t.get(cYEAR_DAY) != cUNSET
                    || t.get(cWEEK_DAY) != cUNSET)
                throw new BadTimeValueException("A date has no year");
        }

        int hour = t.get(cHOUR);
        int minute = t.get(cMINUTE);
        int second = t.get(cSECOND);
        if (hour != cUNSET) {
            if (date && designator)
                sb.append('T');
            String colon = basic ? "" : ":";
            appendPadded(sb, hour, 2);
            if (minute != cUNSET) {
                sb.append(colon);
                appendPadded(sb, minute, 2);
                if (second != cUNSET) {
                    sb.append(colon);
                    appendPadded(sb, second, 2);
                }
            } else if (second != cUNSET) {
                throw new BadTimeValueException("A time has seconds but no "
                    + "minutes");
            }
            appendFraction(sb, t);
            int difference = t.get(cDIFFERENCE);
            if (difference != cUNSET) {
                sb.append(difference < 0 ? '-' : '+');
                int abs = Math.abs(difference);
                appendPadded(sb, abs / 60, 2);
                if (abs % 60 != 0) {
                    sb.append(colon);
                    appendPadded(sb, abs % 60, 2);
                }
            } else if (t.get(cUTC) != cUNSET) {
                sb.append('Z');
            }
        } else {
            if (minute != cUNSET || second != cUNSET)
                throw new BadTimeValueException("A time has no hour");
            if (!date)
                throw new BadTimeValueException("The time value has no "
                    + "component");
        }
        return sb.toString();
    }

    /**
     * Writes a duration: <code>P</code>, the components present with their
     * designators, and the fraction on the last of them.
     */
    private static String formatDuration(ISO8601TimeInterface t)
        throws BadTimeValueException
    {
        final int[] fields = { cYEAR, cMONTH, cWEEK, cDAY, cHOUR, cMINUTE,
                               cSECOND };
        final char[] designators = { 'Y', 'M', 'W', 'D', 'H', 'M', 'S' };
        int last = -1;
        for (int i = 0; i < fields.length; i++) {
            if (t.get(fields[i]) != cUNSET)
                last = i;
        }
        if (last < 0)
            throw new BadTimeValueException("The duration has no component");
        StringBuffer sb = new StringBuffer("P");
        boolean inTime = false;
        for (int i = 0; i <= last; i++) {
            int value = t.get(fields[i]);
            if (value == cUNSET)
                continue;
            if (value < 0)
                throw new BadTimeValueException("The duration has a negative "
                    + "component");
            if (i >= 4 && !inTime) {
                sb.append('T');
                inTime = true;
            }
            sb.append(value);
            if (i == last)
                appendFraction(sb, t);
            sb.append(designators[i]);
        }
        return sb.toString();
    }

    /**
     * Writes the decimal fraction (components 10 and 11), if set.
     */
    private static void appendFraction(StringBuffer sb, ISO8601TimeInterface t)
        throws BadTimeValueException
    {
        int value = t.get(cFRACTION);
        if (value == cUNSET)
            return;
        int digits = t.get(cFRACTION_DIGITS);
        if (value < 0)
            throw new BadTimeValueException("The fraction is negative");
        if (digits == cUNSET)
            digits = Integer.toString(value).length();
        sb.append('.');
        appendPadded(sb, value, digits);
    }

    /**
     * Writes a year or century: <code>width</code> digits, after a minus sign if
     * it is negative; a large one (more digits, as the year digits say or as it
     * needs) always has a sign.
     */
    private static void appendYear(StringBuffer sb, int value, int yearDigits,
            int width)
        throws BadTimeValueException
    {
        long abs = Math.abs((long) value);
        int needed = Long.toString(abs).length();
        boolean large = yearDigits > width || needed > width;
        if (large) {
            sb.append(value < 0 ? '-' : '+');
            width = Math.max(Math.max(yearDigits, needed), width + 1);
        } else if (value < 0) {
            sb.append('-');
        }
        String s = Long.toString(abs);
        for (int i = s.length(); i < width; i++)
            sb.append('0');
        sb.append(s);
    }

    /**
     * Writes a component as <code>width</code> digits.
     */
    static void appendPadded(StringBuffer sb, int value, int width)
        throws BadTimeValueException
    {
        if (value < 0)
            throw new BadTimeValueException("The time component " + value
                + " is negative");
        String s = Integer.toString(value);
        if (s.length() > width)
            throw new BadTimeValueException("The time component " + value
                + " has more than " + width + " digit(s)");
        for (int i = s.length(); i < width; i++)
            sb.append('0');
        sb.append(s);
    }
}
