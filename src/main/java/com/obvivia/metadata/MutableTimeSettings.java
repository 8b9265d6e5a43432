package com.obvivia.metadata;

/**
 * Property settings that can be changed, used to describe a time value as it
 * is parsed or built. Each setter of a property replaces the setting that
 * property had; see {@link TimeSettings} for the layout.
 */
public class MutableTimeSettings extends TimeSettings
{
    /**
     * Creates the settings.
     *
     * @param settings          the setting bits
     * @param yearDigits        the n of Year=Ln
     * @param timeDigits        the n of the fraction of the time
     * @param recurrenceDigits  the n of Recurrence=Rn
     */
    public MutableTimeSettings(int settings, int yearDigits, int timeDigits,
            int recurrenceDigits)
    {
        super(settings, yearDigits, timeDigits, recurrenceDigits);
    }

    /**
     * Clears every setting and digit count.
     */
    public void clear()
    {
        mSettings = 0;
        mYearDigits = 0;
        mTimeDigits = 0;
        mRecurrenceDigits = 0;
    }

    private void replace(int mask, int bits)
    {
        mSettings = (mSettings & ~mask) | bits;
    }

    /* Basic */

    public void setBasicDate()
    {
        replace(cBASIC_MASK, cBASIC_DATE);
    }

    public void setBasicTime()
    {
        replace(cBASIC_MASK, cBASIC_TIME);
    }

    public void setBasicDateTime()
    {
        replace(cBASIC_MASK, cBASIC_DATE_TIME);
    }

    public void setBasicInterval()
    {
        replace(cBASIC_MASK, cBASIC_INTERVAL);
    }

    public void setBasicRecurrentInterval()
    {
        replace(cBASIC_MASK, cBASIC_REC_INTERVAL);
    }

    /* Date */

    public void setDateCentury()
    {
        replace(cDATE_MASK, cDATE_CENTURY);
    }

    public void setDateYear()
    {
        replace(cDATE_MASK, cDATE_YEAR);
    }

    public void setDateYearMonth()
    {
        replace(cDATE_MASK, cDATE_YEAR | cDATE_MONTH);
    }

    public void setDateYearMonthDay()
    {
        replace(cDATE_MASK, cDATE_YEAR | cDATE_MONTH | cDATE_DAY);
    }

    public void setDateYearDay()
    {
        replace(cDATE_MASK, cDATE_YEAR | cDATE_DAY);
    }

    public void setDateYearWeek()
    {
        replace(cDATE_MASK, cDATE_YEAR | cDATE_WEEK);
    }

    public void setDateYearWeekDay()
    {
        replace(cDATE_MASK, cDATE_YEAR | cDATE_WEEK | cDATE_DAY);
    }

    /* Year */

    public void setYearBasic()
    {
        replace(cYEAR_MASK, cYEAR_BASIC);
    }

    public void setYearProleptic()
    {
        replace(cYEAR_MASK, cYEAR_PROLEPTIC);
    }

    public void setYearNegative()
    {
        replace(cYEAR_MASK, cYEAR_NEGATIVE);
    }

    public void setYearLarge()
    {
        replace(cYEAR_MASK, cYEAR_LARGE);
    }

    public void setYearDigits(int digits)
    {
        mYearDigits = digits;
    }

    /* Time; the fraction is kept when the precision changes */

    public void setTimeHour()
    {
        replace(cTIME_HOUR | cTIME_MINUTE | cTIME_SECOND, cTIME_HOUR);
    }

    public void setTimeHourMinute()
    {
        replace(cTIME_HOUR | cTIME_MINUTE | cTIME_SECOND,
                cTIME_HOUR | cTIME_MINUTE);
    }

    public void setTimeHourMinuteSecond()
    {
        replace(cTIME_HOUR | cTIME_MINUTE | cTIME_SECOND,
                cTIME_HOUR | cTIME_MINUTE | cTIME_SECOND);
    }

    public void setTimeFraction()
    {
        mSettings |= cTIME_FRACTION;
    }

    public void setTimeDigits(int digits)
    {
        mTimeDigits = digits;
    }

    /* Local-or-UTC */

    public void setTimeLocal()
    {
        replace(cLOCAL_MASK, cLOCAL);
    }

    public void setTimeUTC()
    {
        replace(cLOCAL_MASK, cUTC);
    }

    public void setTimeLocalAndDifference()
    {
        replace(cLOCAL_MASK, cLOCAL_AND_DIFFERENCE);
    }

    /* Interval-type */

    public void setIntervalTypeDuration()
    {
        replace(cINTERVAL_MASK, cINTERVAL_DURATION);
    }

    public void setIntervalTypeStartEnd()
    {
        replace(cINTERVAL_MASK, cINTERVAL_START_END);
    }

    public void setIntervalTypeStartDuration()
    {
        replace(cINTERVAL_MASK, cINTERVAL_START_DURATION);
    }

    public void setIntervalTypeDurationEnd()
    {
        replace(cINTERVAL_MASK, cINTERVAL_DURATION_END);
    }

    /* SE-point */

    public void setSEPointDate()
    {
        replace(cSE_POINT_MASK, cSE_POINT_DATE);
    }

    public void setSEPointTime()
    {
        replace(cSE_POINT_MASK, cSE_POINT_TIME);
    }

    public void setSEPointDateTime()
    {
        replace(cSE_POINT_MASK, cSE_POINT_DATE_TIME);
    }

    /* Recurrence */

    public void setRecurrenceUnlimited()
    {
        replace(cRECURRENCE_MASK, cRECURRENCE_UNLIMITED);
        mRecurrenceDigits = 0;
    }

    /**
     * Sets Recurrence=Rn.
     *
     * @param digits the n: the number of digits of the number of recurrences
     */
    public void setRecurrenceDigits(int digits)
    {
        replace(cRECURRENCE_MASK, cRECURRENCE_DIGITS);
        mRecurrenceDigits = digits;
    }

    /* Midnight */

    public void setMidnightStart()
    {
        replace(cMIDNIGHT_MASK, cMIDNIGHT_START);
    }

    public void setMidnightEnd()
    {
        replace(cMIDNIGHT_MASK, cMIDNIGHT_END);
    }

    /**
     * Takes the Date, Year, Time, Local-or-UTC and Midnight settings, with
     * their digit counts, from the settings of a time point; used to describe
     * an interval by its start or end point.
     *
     * @param point the settings of the point
     */
    public void copyInstantSettings(TimeSettings point)
    {
        int mask = cDATE_MASK | cYEAR_MASK | cTIME_MASK | cLOCAL_MASK
            | cMIDNIGHT_MASK;
        replace(mask, point.mSettings & mask);
        mYearDigits = point.mYearDigits;
        mTimeDigits = point.mTimeDigits;
    }
}
