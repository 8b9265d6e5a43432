package com.obvivia.metadata;

/**
 * The property settings of a time type or a time value (X.680 clause 38):
 * Basic, Date, Year, Time, Local-or-UTC, Interval-type, SE-point, Recurrence
 * and Midnight, held as bits of one int, with the digit counts of Year=Ln,
 * Time=...Fn and Recurrence=Rn beside it.
 * <p>
 * The Date and Time settings are held by their components: Date=YMD sets the
 * year, month and day bits, Time=HM the hour and minute bits. A query such as
 * {@link #isDateYearMonth} therefore also holds for a YMD value; callers test
 * the longer forms first. Every other property holds one bit per setting.
 * A property with no bit set is not constrained (the <code>isXxxAll</code>
 * queries).
 * <p>
 * Bits: 0 Basic=Date, 1 Basic=Time, 2 Basic=Date-Time, 3 Basic=Interval,
 * 4 Basic=Rec-Interval; 5 year, 6 month, 7 week, 8 day, 9 century (Date);
 * 10 Year=Basic, 11 Year=Proleptic, 12 Year=Negative, 13 Year=Large; 14 hour,
 * 15 minute, 16 second, 17 fraction (Time); 18 Local-or-UTC=L, 19 Local-or-UTC=Z,
 * 20 Local-or-UTC=LD; 21 Interval-type=D, 22 Interval-type=SE, 23
 * Interval-type=SD, 24 Interval-type=DE; 25 SE-point=Date, 26 SE-point=Time,
 * 27 SE-point=Date-Time; 28 Recurrence=Unlimited, 29 Recurrence=Rn;
 * 30 Midnight=Start, 31 Midnight=End. DATE, for instance, is
 * <code>new TimeSettings(1377, 0, 0, 0)</code>: Basic=Date Date=YMD Year=Basic.
 */
public class TimeSettings
{
    protected final static int cBASIC_DATE = 0x00000001;
    protected final static int cBASIC_TIME = 0x00000002;
    protected final static int cBASIC_DATE_TIME = 0x00000004;
    protected final static int cBASIC_INTERVAL = 0x00000008;
    protected final static int cBASIC_REC_INTERVAL = 0x00000010;
    protected final static int cBASIC_MASK = 0x0000001F;

    protected final static int cDATE_YEAR = 0x00000020;
    protected final static int cDATE_MONTH = 0x00000040;
    protected final static int cDATE_WEEK = 0x00000080;
    protected final static int cDATE_DAY = 0x00000100;
    protected final static int cDATE_CENTURY = 0x00000200;
    protected final static int cDATE_MASK = 0x000003E0;

    protected final static int cYEAR_BASIC = 0x00000400;
    protected final static int cYEAR_PROLEPTIC = 0x00000800;
    protected final static int cYEAR_NEGATIVE = 0x00001000;
    protected final static int cYEAR_LARGE = 0x00002000;
    protected final static int cYEAR_MASK = 0x00003C00;

    protected final static int cTIME_HOUR = 0x00004000;
    protected final static int cTIME_MINUTE = 0x00008000;
    protected final static int cTIME_SECOND = 0x00010000;
    protected final static int cTIME_FRACTION = 0x00020000;
    protected final static int cTIME_MASK = 0x0003C000;

    protected final static int cLOCAL = 0x00040000;
    protected final static int cUTC = 0x00080000;
    protected final static int cLOCAL_AND_DIFFERENCE = 0x00100000;
    protected final static int cLOCAL_MASK = 0x001C0000;

    protected final static int cINTERVAL_DURATION = 0x00200000;
    protected final static int cINTERVAL_START_END = 0x00400000;
    protected final static int cINTERVAL_START_DURATION = 0x00800000;
    protected final static int cINTERVAL_DURATION_END = 0x01000000;
    protected final static int cINTERVAL_MASK = 0x01E00000;

    protected final static int cSE_POINT_DATE = 0x02000000;
    protected final static int cSE_POINT_TIME = 0x04000000;
    protected final static int cSE_POINT_DATE_TIME = 0x08000000;
    protected final static int cSE_POINT_MASK = 0x0E000000;

    protected final static int cRECURRENCE_UNLIMITED = 0x10000000;
    protected final static int cRECURRENCE_DIGITS = 0x20000000;
    protected final static int cRECURRENCE_MASK = 0x30000000;

    protected final static int cMIDNIGHT_START = 0x40000000;
    protected final static int cMIDNIGHT_END = 0x80000000;
    protected final static int cMIDNIGHT_MASK = 0xC0000000;

    /**
     * The settings that describe one time point: Basic, Date, Time and
     * Local-or-UTC (the year range of each point is its own).
     */
    protected final static int cINSTANT_MASK =
        cBASIC_MASK | cDATE_MASK | cTIME_MASK | cLOCAL_MASK;

    protected int mSettings;
    protected int mYearDigits;
    protected int mTimeDigits;
    protected int mRecurrenceDigits;

    /**
     * Creates the settings.
     *
     * @param settings          the setting bits (see the class description)
     * @param yearDigits        the n of Year=Ln (of a century value: its digits)
     * @param timeDigits        the n of the fraction of Time=HFn, HMFn or HMSFn
     * @param recurrenceDigits  the n of Recurrence=Rn
     */
    public TimeSettings(int settings, int yearDigits, int timeDigits,
            int recurrenceDigits)
    {
        mSettings = settings;
        mYearDigits = yearDigits;
        mTimeDigits = timeDigits;
        mRecurrenceDigits = recurrenceDigits;
    }

    private boolean has(int bits)
    {
        return (mSettings & bits) == bits;
    }

    private boolean none(int mask)
    {
        return (mSettings & mask) == 0;
    }

    /* Basic */

    public boolean isBasicAll()
    {
        return none(cBASIC_MASK);
    }

    public boolean isBasicDate()
    {
        return has(cBASIC_DATE);
    }

    public boolean isBasicTime()
    {
        return has(cBASIC_TIME);
    }

    public boolean isBasicDateTime()
    {
        return has(cBASIC_DATE_TIME);
    }

    public boolean isBasicInterval()
    {
        return has(cBASIC_INTERVAL);
    }

    public boolean isBasicRecurrentInterval()
    {
        return has(cBASIC_REC_INTERVAL);
    }

    /* Date */

    public boolean isDateAll()
    {
        return none(cDATE_MASK);
    }

    public boolean isDateCentury()
    {
        return has(cDATE_CENTURY);
    }

    /**
     * True when a year is present, whatever follows it.
     */
    public boolean isDateYear()
    {
        return has(cDATE_YEAR);
    }

    /**
     * True for Date=YM and Date=YMD.
     */
    public boolean isDateYearMonth()
    {
        return has(cDATE_YEAR | cDATE_MONTH);
    }

    public boolean isDateYearMonthDay()
    {
        return has(cDATE_YEAR | cDATE_MONTH | cDATE_DAY);
    }

    /**
     * True for every date with a day: Date=YD, YMD and YWD.
     */
    public boolean isDateYearDay()
    {
        return has(cDATE_YEAR | cDATE_DAY);
    }

    /**
     * True for Date=YW and Date=YWD.
     */
    public boolean isDateYearWeek()
    {
        return has(cDATE_YEAR | cDATE_WEEK);
    }

    public boolean isDateYearWeekDay()
    {
        return has(cDATE_YEAR | cDATE_WEEK | cDATE_DAY);
    }

    /* Year */

    public boolean isYearAll()
    {
        return none(cYEAR_MASK);
    }

    public boolean isYearBasic()
    {
        return has(cYEAR_BASIC);
    }

    public boolean isYearProleptic()
    {
        return has(cYEAR_PROLEPTIC);
    }

    public boolean isYearNegative()
    {
        return has(cYEAR_NEGATIVE);
    }

    public boolean isYearLarge()
    {
        return has(cYEAR_LARGE);
    }

    /**
     * Returns the number of digits of a large year (of a century value: of the
     * century).
     */
    public int getYearDigits()
    {
        return mYearDigits;
    }

    /* Time */

    public boolean isTimeAll()
    {
        return none(cTIME_MASK);
    }

    /**
     * True when an hour is present, whatever follows it.
     */
    public boolean isTimeHour()
    {
        return has(cTIME_HOUR);
    }

    /**
     * True for Time=HM and Time=HMS.
     */
    public boolean isTimeHourMinute()
    {
        return has(cTIME_HOUR | cTIME_MINUTE);
    }

    public boolean isTimeHourMinuteSecond()
    {
        return has(cTIME_HOUR | cTIME_MINUTE | cTIME_SECOND);
    }

    /**
     * True when the last time component has a decimal fraction.
     */
    public boolean isTimeFraction()
    {
        return has(cTIME_FRACTION);
    }

    /**
     * Returns the number of digits of the fraction.
     */
    public int getTimeDigits()
    {
        return mTimeDigits;
    }

    /* Local-or-UTC */

    public boolean isTimeLocalAll()
    {
        return none(cLOCAL_MASK);
    }

    public boolean isTimeLocal()
    {
        return has(cLOCAL);
    }

    public boolean isTimeUTC()
    {
        return has(cUTC);
    }

    public boolean isTimeLocalAndDifference()
    {
        return has(cLOCAL_AND_DIFFERENCE);
    }

    /* Interval-type */

    public boolean isIntervalTypeAll()
    {
        return none(cINTERVAL_MASK);
    }

    public boolean isIntervalTypeDuration()
    {
        return has(cINTERVAL_DURATION);
    }

    public boolean isIntervalTypeStartEnd()
    {
        return has(cINTERVAL_START_END);
    }

    public boolean isIntervalTypeStartDuration()
    {
        return has(cINTERVAL_START_DURATION);
    }

    public boolean isIntervalTypeDurationEnd()
    {
        return has(cINTERVAL_DURATION_END);
    }

    /* SE-point */

    public boolean isSEPointAll()
    {
        return none(cSE_POINT_MASK);
    }

    public boolean isSEPointDate()
    {
        return has(cSE_POINT_DATE);
    }

    public boolean isSEPointTime()
    {
        return has(cSE_POINT_TIME);
    }

    public boolean isSEPointDateTime()
    {
        return has(cSE_POINT_DATE_TIME);
    }

    /* Recurrence */

    public boolean isRecurrenceUnlimited()
    {
        return has(cRECURRENCE_UNLIMITED);
    }

    public boolean isRecurrenceDigits()
    {
        return has(cRECURRENCE_DIGITS);
    }

    /**
     * Returns the number of digits of the number of recurrences.
     */
    public int getRecurrenceDigits()
    {
        return mRecurrenceDigits;
    }

    /* Midnight */

    public boolean isMidnightStart()
    {
        return has(cMIDNIGHT_START);
    }

    public boolean isMidnightEnd()
    {
        return has(cMIDNIGHT_END);
    }

    /**
     * Tells whether two time points have the same Basic, Date, Time and
     * Local-or-UTC settings, and the same number of fraction digits.
     *
     * @param other the settings of the other point
     * @return true if they are the same
     */
    public boolean compareInstantSetting(TimeSettings other)
    {
        if (other == null)
            return false;
        if ((mSettings & cINSTANT_MASK) != (other.mSettings & cINSTANT_MASK))
            return false;
        return !isTimeFraction() || mTimeDigits == other.mTimeDigits;
    }
}
