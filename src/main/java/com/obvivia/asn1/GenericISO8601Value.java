package com.obvivia.asn1;

import com.obvivia.metadata.MutableTimeSettings;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ISO8601TimeFormat;

/**
 * A value of the ASN.1 TIME type (X.680 clause 38) parsed from its text into
 * its parts: a time point, a duration, an interval (start and end, start and
 * duration, duration and end), or a recurring interval, for example
 * <code>R5/2008-03-01T13:00:00Z/P1Y2M10DT2H30M</code>. Each time point and
 * duration is an {@link ISO8601Time}; the property settings of the whole value
 * are derived from them.
 */
public class GenericISO8601Value
{
    /**
     * The time point, or the start point of an interval.
     */
    protected ISO8601Time mTime1 = null;

    /**
     * The end point of an interval.
     */
    protected ISO8601Time mTime2 = null;

    /**
     * The duration, alone or in an interval.
     */
    protected ISO8601Time mDuration1 = null;

    /**
     * The number of digits of the number of recurrences: 0 when the number is
     * not given (unlimited), Integer.MIN_VALUE when the value does not recur.
     */
    protected int mRecurrenceCount = Integer.MIN_VALUE;

    /**
     * The number of recurrences; Integer.MAX_VALUE when unlimited,
     * Integer.MIN_VALUE when the value does not recur.
     */
    protected int mRecurrenceDigits = Integer.MIN_VALUE;

    /**
     * The property settings of the value.
     */
    protected MutableTimeSettings mTimeSettings =
        new MutableTimeSettings(0, 0, 0, 0);

    /**
     * Creates an empty value.
     */
    public GenericISO8601Value()
    {
    }

    /**
     * Creates the value written by the text.
     *
     * @param value the text of a TIME value
     * @exception BadTimeFormatException the text is not a TIME value
     */
    public GenericISO8601Value(String value)
        throws BadTimeFormatException
    {
        setValue(value);
    }

    /**
     * Parses the text of a TIME value into this object.
     *
     * @param value the text of a TIME value
     * @exception BadTimeFormatException the text is not a TIME value
     */
    public void setValue(String value)
        throws BadTimeFormatException
    {
        if (value == null || value.length() == 0)
            throw new BadTimeFormatException("Empty TIME value");

        ISO8601Time time1 = null;
        ISO8601Time time2 = null;
        ISO8601Time duration = null;
        int count = Integer.MIN_VALUE;
        int recurrences = Integer.MIN_VALUE;

        String[] parts = value.split("/", -1);
        int first = 0;
        if (parts[0].length() > 0 && parts[0].charAt(0) == 'R') {
            String digits = parts[0].substring(1);
            count = digits.length();
            if (count > 9 || parts.length < 2)
                throw new BadTimeFormatException("Bad recurring interval "
                    + value);
            for (int i = 0; i < count; i++) {
                char c = digits.charAt(i);
                if (c < '0' || c > '9')
                    throw new BadTimeFormatException("Bad number of "
                        + "recurrences in " + value);
            }
            recurrences = count == 0 ? Integer.MAX_VALUE
                : Integer.parseInt(digits);
            first = 1;
        }
        int n = parts.length - first;
        if (n == 1) {
            ISO8601Time t = parsePart(parts[first], value);
            if (t.isDuration())
                duration = t;
            else if (count != Integer.MIN_VALUE)
                throw new BadTimeFormatException("A recurring interval has "
                    + "no interval: " + value);
            else
                time1 = t;
        } else if (n == 2) {
            ISO8601Time a = parsePart(parts[first], value);
            ISO8601Time b = parsePart(parts[first + 1], value);
            if (a.isDuration() && b.isDuration())
                throw new BadTimeFormatException("An interval has two "
                    + "durations: " + value);
            if (a.isDuration())
                duration = a;
            else
                time1 = a;
            if (b.isDuration())
                duration = b;
            else
                time2 = b;
        } else {
            throw new BadTimeFormatException("Bad interval " + value);
        }

        mTime1 = time1;
        mTime2 = time2;
        mDuration1 = duration;
        mRecurrenceCount = count;
        mRecurrenceDigits = recurrences;
        computeSettings();
    }

    /**
     * Parses one time point or duration of the value.
     */
    private static ISO8601Time parsePart(String part, String value)
        throws BadTimeFormatException
    {
        if (part.length() == 0)
            throw new BadTimeFormatException("Bad interval " + value);
        ISO8601Time t = new ISO8601Time();
        ISO8601TimeFormat.parseISO8601Time(part, t);
        return t;
    }

    /**
     * Derives the settings of the value from its parts: those of the time point
     * alone, or Basic=Interval (Rec-Interval) with the Interval-type, the
     * SE-point and the settings of the point, and the Recurrence.
     */
    private void computeSettings()
    {
        mTimeSettings.clear();
        ISO8601Time point = mTime1 != null ? mTime1 : mTime2;
        boolean interval = mTime2 != null || mDuration1 != null;
        if (!interval) {
            if (point == null)
                return;
            TimeSettings ts = point.getTimeSettings();
            mTimeSettings.copyInstantSettings(ts);
            setBasic(ts);
            return;
        }
        if (point != null) {
            TimeSettings ts = point.getTimeSettings();
            mTimeSettings.copyInstantSettings(ts);
            if (ts.isBasicDateTime())
                mTimeSettings.setSEPointDateTime();
            else if (ts.isBasicDate())
                mTimeSettings.setSEPointDate();
            else if (ts.isBasicTime())
                mTimeSettings.setSEPointTime();
        }
        if (mTime1 != null && mTime2 != null)
            mTimeSettings.setIntervalTypeStartEnd();
        else if (mTime1 != null)
            mTimeSettings.setIntervalTypeStartDuration();
        else if (mTime2 != null)
            mTimeSettings.setIntervalTypeDurationEnd();
        else
            mTimeSettings.setIntervalTypeDuration();
        if (mRecurrenceCount == Integer.MIN_VALUE) {
            mTimeSettings.setBasicInterval();
        } else {
            mTimeSettings.setBasicRecurrentInterval();
            if (mRecurrenceCount == 0)
                mTimeSettings.setRecurrenceUnlimited();
            else
                mTimeSettings.setRecurrenceDigits(mRecurrenceCount);
        }
    }

    private void setBasic(TimeSettings ts)
    {
        if (ts.isBasicDateTime())
            mTimeSettings.setBasicDateTime();
        else if (ts.isBasicDate())
            mTimeSettings.setBasicDate();
        else if (ts.isBasicTime())
            mTimeSettings.setBasicTime();
    }

    /**
     * Returns the time point, or the start point of an interval; null if there
     * is none.
     */
    public ISO8601TimeInterface getTime1()
    {
        return mTime1;
    }

    /**
     * Returns the end point of an interval; null if there is none.
     */
    public ISO8601TimeInterface getTime2()
    {
        return mTime2;
    }

    /**
     * Returns the duration, alone or in an interval; null if there is none.
     */
    public ISO8601TimeInterface getDuration1()
    {
        return mDuration1;
    }

    /**
     * Returns the number of digits of the number of recurrences of a recurring
     * interval: 0 when the number is not given (unlimited recurrence), and
     * Integer.MIN_VALUE when the value is not a recurring interval.
     */
    public int getRecurrenceCount()
    {
        return mRecurrenceCount;
    }

    /**
     * Returns the number of recurrences that the recurrence digits give:
     * Integer.MAX_VALUE when unlimited, Integer.MIN_VALUE when the value is not
     * a recurring interval.
     */
    public int getRecurrenceDigits()
    {
        return mRecurrenceDigits;
    }

    /**
     * Returns the property settings of the value.
     */
    public TimeSettings getTimeSettings()
    {
        return mTimeSettings;
    }

    /**
     * Compares the parts of two values.
     *
     * @param other the other value
     * @return true if both have the same recurrence, time points and duration
     */
    public boolean equalTo(GenericISO8601Value other)
    {
        if (this == other)
            return true;
        if (other == null)
            return false;
        return mRecurrenceCount == other.mRecurrenceCount
            && mRecurrenceDigits == other.mRecurrenceDigits
            && equal(mTime1, other.mTime1)
            && equal(mTime2, other.mTime2)
            && equal(mDuration1, other.mDuration1);
    }

    private static boolean equal(ISO8601Time a, ISO8601Time b)
    {
        return a == null ? b == null : a.equalTo(b);
    }
}
