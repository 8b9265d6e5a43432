package com.obvivia.metadata;

/**
 * The PER encoding of a time type (X.691 clause 32): which of the encoding
 * types of that clause carries its values, and, for a type whose values have a
 * date part or a time part (Basic=Date-Time, and intervals with SE-point=Date,
 * Time or Date-Time), the encoding types of the date part and of the time part.
 * <p>
 * The encoding types are numbered in the order X.691 lists them, 1 to 53
 * (the coders test those named below); DATE is <code>new PERTime(7, 0, 0)</code>, TIME-OF-DAY
 * <code>new PERTime(21, 0, 0)</code>, DATE-TIME <code>new PERTime(33, 7, 21)</code>
 * and DURATION <code>new PERTime(37, 0, 0)</code>; an interval between two dates
 * of Date=YMD Year=Basic is <code>new PERTime(34, 7, 0)</code>, one between two
 * times of Time=HM Local-or-UTC=L <code>new PERTime(35, 0, 18)</code>. The "ANY-"
 * encodings are those for a Year setting other than Basic.
 */
public class PERTime
{
    public final static int cCENTURY = 1;
    public final static int cANY_CENTURY = 2;
    public final static int cYEAR = 3;
    public final static int cDATE = 7;
    public final static int cHOURS = 15;
    public final static int cTIME_OF_DAY = 21;
    public final static int cTIME_OF_DAY_UTC_AND_FRACTION = 31;
    /** A date and a time: the date and time encodings name the parts. */
    public final static int cDATE_TIME = 33;
    public final static int cSTART_END_DATE_INTERVAL = 34;
    public final static int cSTART_END_DATE_TIME_INTERVAL = 36;
    public final static int cDURATION_INTERVAL = 37;
    public final static int cSTART_DATE_DURATION_INTERVAL = 38;
    public final static int cSTART_DATE_TIME_DURATION_INTERVAL = 40;
    public final static int cREC_START_END_DATE_INTERVAL = 44;

    protected int mEncoding;
    protected int mDateEncoding;
    protected int mTimeEncoding;

    /**
     * Creates the PER information of a time type.
     *
     * @param encoding      the encoding type of the values
     * @param dateEncoding  the encoding type of the date part, or 0
     * @param timeEncoding  the encoding type of the time part, or 0
     */
    public PERTime(int encoding, int dateEncoding, int timeEncoding)
    {
        mEncoding = encoding;
        mDateEncoding = dateEncoding;
        mTimeEncoding = timeEncoding;
    }

    /**
     * Returns the encoding type of the values.
     */
    public int getEncoding()
    {
        return mEncoding;
    }

    /**
     * Returns the encoding type of the date part, or 0 if the values have none
     * apart from the whole.
     */
    public int getDateEncoding()
    {
        return mDateEncoding;
    }

    /**
     * Returns the encoding type of the time part, or 0 if the values have none
     * apart from the whole.
     */
    public int getTimeEncoding()
    {
        return mTimeEncoding;
    }
}
