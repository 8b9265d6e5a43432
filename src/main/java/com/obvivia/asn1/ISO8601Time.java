package com.obvivia.asn1;

import com.obvivia.metadata.MutableTimeSettings;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TimeInfo;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ISO8601TimeFormat;

/**
 * ASN.1 ISO 8601 Time class can hold a value of any ISO 8601 type.
 *
 * @see AbstractISO8601Time
 * @see ISO8601TimeOfDay
 *
 * @com.obvivia.DocbuilderTags adaptedAPI
 *
 */
public class ISO8601Time extends AbstractISO8601Time
{
	/**
	 * Century value.
	 */
    protected int mCentury = java.lang.Integer.MIN_VALUE;

	/**
	 * Year value.
	 */
    protected int mYear = java.lang.Integer.MIN_VALUE;

	/**
	 * Month value.
	 */
    protected int mMonth = java.lang.Integer.MIN_VALUE;

	/**
	 * Week number value.
	 */
    protected int mWeek = java.lang.Integer.MIN_VALUE;

	/**
	 * Day number of the month.
	 */
    protected int mDayOfMonth = java.lang.Integer.MIN_VALUE;

	/**
	 * Day number of the year.
	 */
    protected int mDayOfYear = java.lang.Integer.MIN_VALUE;

	/**
	 * Day number of the week.
	 */
    protected int mDayOfWeek = java.lang.Integer.MIN_VALUE;

	/**
	 * Hour value.
	 */
    protected int mHour = java.lang.Integer.MIN_VALUE;

	/**
	 * Minute value.
	 */
    protected int mMinute = java.lang.Integer.MIN_VALUE;

	/**
	 * Second value.
	 */
    protected int mSecond = java.lang.Integer.MIN_VALUE;

	/**
	 * Number of digits of fractional of a second.
	 */
    protected int mFractionalDigits = java.lang.Integer.MIN_VALUE;

	/**
	 * Value of fractional second.
	 */
    protected int mFractionalValue = java.lang.Integer.MIN_VALUE;

	/**
	 * Value of local time differential.
	 */
    protected int mMinuteDifferential = java.lang.Integer.MIN_VALUE;

	/**
	 * UTC flag. If not MIN_VALUE, time is UTC.
	 */
    protected int mUTC = java.lang.Integer.MIN_VALUE;

	/**
	 * Number of digits in the year or century field.
	 */
    protected int mYearDigits = java.lang.Integer.MIN_VALUE;

	/**
	 * True if time setting defines duration.
	 */
    protected boolean mIsDuration = false;

    /**
     * Holds TimeSettings value.
     */
    protected MutableTimeSettings mTimeSettings = new MutableTimeSettings (0, 0, 0, 0);

    /**
     * True if mTimeSettings is up to date with the field values.
     */
    protected boolean mSettingsSet = false;

    /**
     * All fields start at Integer.MIN_VALUE, mIsDuration is false and mSettingsSet is false, so
     * the first getTimeSettings call computes the settings.
     */
    public  ISO8601Time () {
        super();
    }

	/**
	 * This constructor converts the String instance containing
	 * the value of the time into its ISO8601Time representation.
	 * @param s String containing an ISO8601Time value that
     *          is to be parsed and converted to its ISO8601Time
     *          representation.
	 * @exception BadTimeFormatException if the passed string
     *            does not represent a valid time setting.
	 */
    public  ISO8601Time (String s) throws BadTimeFormatException {
        setValue(s);
    }



	/**
	 * This method sets value of this instance of ISO8601Time
     * from the string in an ISO 8601 time format.
     *
     * @exception BadTimeFormatException if the time has invalid format or
     *			                             invalid data.
	 */
    public void setValue (String dateAndTime) throws BadTimeFormatException {
		ISO8601TimeFormat.parseISO8601Time(dateAndTime, this);
    }

	/**
	 * This method returns a value of the specified ISO8601Time
     * field.
	 * @param field field index from 1 to 15.
	 * @return current value of the field or <code>Integer.MIN_VALUE</code>
	 *         if the specified field is not part of time setting.
	 * @see com.obvivia.asn1.AbstractISO8601Time
	 */
    public int get (int field) {
        // Indices 1 to 11 follow the same numbering as ISO8601Duration and ISO8601TimeOfDay; 12 to
        // 15 exist only here. An unknown index and an unset field both return Integer.MIN_VALUE.
        switch (field) {
            case 1: // year
                return mYear;
            case 2: // month
                return mMonth;
            case 3: // week
                return mWeek;
            case 4: // day of month
                return mDayOfMonth;
            case 5: // day of year
                return mDayOfYear;
            case 6: // day of week
                return mDayOfWeek;
            case 7: // hour
                return mHour;
            case 8: // minute
                return mMinute;
            case 9: // second
                return mSecond;
            case 10: // fractional digits
                return mFractionalDigits;
            case 11: // fractional value
                return mFractionalValue;
            case 12: // minute differential
                return mMinuteDifferential;
            case 13: // UTC flag
                return mUTC;
            case 14: // century
                return mCentury;
            case 15: // year digits
                return mYearDigits;
        }
        return java.lang.Integer.MIN_VALUE;
    }

	/**
	 * This method sets a value of the specified ISO8601Time field.
	 * @param field field index from 1 to 15.
	 * @param value new value for the field.
	 * @see com.obvivia.asn1.AbstractISO8601Time
	 */
    public void set (int field, int value) {
		// Marks the settings stale before the switch. Any call, even one with an unknown index,
		// makes the next getTimeSettings recompute them.
		mSettingsSet = false;
        switch (field) {
            case 1: // year
                mYear = value;
				break;
            case 2: // month
                mMonth = value;
				break;
            case 3: // week
                mWeek = value;
				break;
            case 4: // day of month
                mDayOfMonth = value;
				break;
            case 5: // day of year
                mDayOfYear = value;
				break;
            case 6: // day of week
                mDayOfWeek = value;
				break;
            case 7: // hour
                mHour = value;
				break;
            case 8: // minute
                mMinute = value;
				break;
            case 9: // second
                mSecond = value;
				break;
            case 10: // fractional digits
                mFractionalDigits = value;
				break;
            case 11: // fractional value
                mFractionalValue = value;
				break;
            case 12: // minute differential
                mMinuteDifferential = value;
				break;
            case 13: // UTC flag
                mUTC = value;
				break;
            case 14: // century
                mCentury = value;
				break;
            case 15: // year digits
                mYearDigits = value;
				break;
        }
    }

	/**
	 * This method is used to clear this instance of ISO8601Time.
	 */
    public void clear () {
        mCentury = java.lang.Integer.MIN_VALUE;
        mYear = java.lang.Integer.MIN_VALUE;
        mMonth = java.lang.Integer.MIN_VALUE;
        mWeek = java.lang.Integer.MIN_VALUE;
        mDayOfMonth = java.lang.Integer.MIN_VALUE;
        mDayOfYear = java.lang.Integer.MIN_VALUE;
        mDayOfWeek = java.lang.Integer.MIN_VALUE;
        mHour = java.lang.Integer.MIN_VALUE;
        mMinute = java.lang.Integer.MIN_VALUE;
        mSecond = java.lang.Integer.MIN_VALUE;
        mFractionalDigits = java.lang.Integer.MIN_VALUE;
        mFractionalValue = java.lang.Integer.MIN_VALUE;
        mMinuteDifferential = java.lang.Integer.MIN_VALUE;
        mUTC = java.lang.Integer.MIN_VALUE;
        mYearDigits = java.lang.Integer.MIN_VALUE;
        mTimeSettings.clear ();
        // Clearing leaves mTimeSettings empty. That is exactly what computeSettings yields when
        // every field is unset and the duration flag is false, so the settings can be marked
        // current without recomputing.
        mSettingsSet = true;
        mIsDuration = false;
    }

	/**
	 * Returns the time settings derived from the currently set fields,
	 * computing them first if a field has changed since.
	 * @see TimeSettings
	 */
    public TimeSettings getTimeSettings () {
        // Computed lazily. The returned object is this instance's own mTimeSettings, which a later
        // recompute clears and refills in place.
        if (!mSettingsSet) {
            computeSettings ();
        }
        return mTimeSettings;
    }


	/**
	 * Returns true if time setting represents duration.
     */
    public boolean isDuration () {
        return mIsDuration;
    }

    public void setDuration (boolean isDuration) {
        mIsDuration = isDuration;
        mSettingsSet = false;
    }

    // Rebuilds mTimeSettings from the fields that are currently set.
    private void computeSettings () {
        // Marked current first. Every path below, including the early returns, leaves
        // mTimeSettings complete.
        mSettingsSet = true;
        mTimeSettings.clear ();

        // A duration ignores every date and time field.
        if (mIsDuration) {
            mTimeSettings.setBasicInterval ();
            mTimeSettings.setIntervalTypeDuration ();
            return;
        }
        // A set century decides the whole result: year, hour and the other fields are not
        // examined, and the basic setting is date. More than 2 year digits gives large; otherwise
        // a century below 0 gives negative, below 15 proleptic, else basic. For example, century
        // 20 is basic and 14 is proleptic.
        if (mCentury != java.lang.Integer.MIN_VALUE) {
            mTimeSettings.setBasicDate ();
            mTimeSettings.setDateCentury ();
            if (mYearDigits > 2) {
                mTimeSettings.setYearLarge ();
                mTimeSettings.setYearDigits (mYearDigits);
            } else if (mCentury < 0) {
                mTimeSettings.setYearNegative ();
            } else if (mCentury < 15) {
                mTimeSettings.setYearProleptic ();
            } else {
                mTimeSettings.setYearBasic ();
            }
            return;
        } else if (mYear != java.lang.Integer.MIN_VALUE) {
            // Same order as for centuries, with the thresholds at 4 digits and 1582. A 5-digit
            // year is large even if negative; year -1 is negative, 1581 is proleptic and 1582 is
            // basic.
            if (mYearDigits > 4) {
                mTimeSettings.setYearLarge ();
                mTimeSettings.setYearDigits (mYearDigits);
            } else if (mYear < 0) {
                mTimeSettings.setYearNegative ();
            } else if (mYear < 1582) {
                mTimeSettings.setYearProleptic ();
            } else {
                mTimeSettings.setYearBasic ();
            }

            // The most specific day field wins: day of month, then day of year, then day of week,
            // then month, then week. Year, week and day of week give year-week-day; year and week
            // alone give year-week.
            if (mDayOfMonth != java.lang.Integer.MIN_VALUE) {
                mTimeSettings.setDateYearMonthDay ();
            } else if (mDayOfYear != java.lang.Integer.MIN_VALUE) {
                mTimeSettings.setDateYearDay ();
            } else if (mDayOfWeek != java.lang.Integer.MIN_VALUE) {
                mTimeSettings.setDateYearWeekDay ();
            } else if (mMonth != java.lang.Integer.MIN_VALUE) {
                mTimeSettings.setDateYearMonth ();
            } else if (mWeek != java.lang.Integer.MIN_VALUE){
                mTimeSettings.setDateYearWeek ();
            } else {
                mTimeSettings.setDateYear ();
            }
        }
        if (mHour != java.lang.Integer.MIN_VALUE) {
            // Midnight is flagged only when minute, second and fraction are each zero or unset.
            // 24:00:00 sets midnight end, 00:00 sets midnight start, and 00:00:30 sets neither.
            if (((mFractionalValue == 0) || (mFractionalValue == Integer.MIN_VALUE)) &&
                ((mSecond == 0) || (mSecond == Integer.MIN_VALUE)) &&
                ((mMinute == 0) || (mMinute == Integer.MIN_VALUE))) {
                if (mHour == 0) {
                    mTimeSettings.setMidnightStart ();
                } else if (mHour == 24) {
                    mTimeSettings.setMidnightEnd ();
                }
            }
            // Precision follows the finest set field. A set second gives hour-minute-second even
            // when the minute is unset.
            if (mSecond != java.lang.Integer.MIN_VALUE) {
                mTimeSettings.setTimeHourMinuteSecond ();
            } else if (mMinute != java.lang.Integer.MIN_VALUE){
                mTimeSettings.setTimeHourMinute ();
            } else {
                mTimeSettings.setTimeHour ();
            }
            // Whether a fraction is present depends on the value; the digit count is passed on as
            // stored.
            if (mFractionalValue != java.lang.Integer.MIN_VALUE){
                mTimeSettings.setTimeFraction ();
                mTimeSettings.setTimeDigits (mFractionalDigits);
            }
            // A minute differential takes precedence over the UTC flag. Any mUTC other than
            // Integer.MIN_VALUE, including 0, means UTC.
            if (mMinuteDifferential != Integer.MIN_VALUE) {
                mTimeSettings.setTimeLocalAndDifference ();
            } else if (mUTC != java.lang.Integer.MIN_VALUE){
                mTimeSettings.setTimeUTC ();
            } else {
                mTimeSettings.setTimeLocal ();
            }
        }
        // Only mYear and mHour decide the basic setting. With neither set, no basic setting is
        // chosen.
        if ((mYear != java.lang.Integer.MIN_VALUE) && (mHour == Integer.MIN_VALUE)) {
            mTimeSettings.setBasicDate ();
        } else if ((mYear == java.lang.Integer.MIN_VALUE) && (mHour != Integer.MIN_VALUE)) {
            mTimeSettings.setBasicTime ();
        } else if ((mYear != java.lang.Integer.MIN_VALUE) && (mHour != Integer.MIN_VALUE)) {
            mTimeSettings.setBasicDateTime ();
        }
    }

	/** Compares this instance with another ISO8601Time for equality. */
    public final boolean abstractEqualTo (AbstractData obj) {
        // The cast throws ClassCastException if obj is not an ISO8601Time.
        return equalTo ((ISO8601Time) obj);
    }

	/** Compares this instance with another ISO8601Time for equality. */
    public final boolean equalTo (ISO8601Time obj) {
        // An unset field matches only an unset one, since both hold Integer.MIN_VALUE. A null obj
        // gives false.
        if (this != obj && obj != null) {
            return (mYear == obj.mYear &&
                mMonth == obj.mMonth &&
                mDayOfMonth == obj.mDayOfMonth &&
                mHour == obj.mHour &&
                mMinute == obj.mMinute &&
                mSecond == obj.mSecond &&
                mWeek == obj.mWeek &&
                mDayOfYear == obj.mDayOfYear &&
                mDayOfWeek == obj.mDayOfWeek &&
                mFractionalDigits == obj.mFractionalDigits &&
                mFractionalValue == obj.mFractionalValue &&
                mMinuteDifferential == obj.mMinuteDifferential &&
                mUTC == obj.mUTC &&
                mCentury == obj.mCentury &&
                mIsDuration == obj.mIsDuration);
        } else
            return this == obj;
    }

	/**
	 * Checks whether this instance and the given time have the same
	 * components set; most components match when both are set or when
	 * their values are equal.
	 */
    public final boolean compareTimeSetting (AbstractISO8601Time obj) {
        // For most components, a match means both are set with any values, or both hold equal
        // values, both unset included. Years 2024 and 1999 match; 2024 and unset do not. Minute
        // differential, UTC flag and the duration flag need exact equality. obj must be an
        // ISO8601Time, or the cast throws ClassCastException.
        if (this != obj && obj != null) {
            return (((mYear != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mYear != java.lang.Integer.MIN_VALUE)) || (mYear == ((ISO8601Time) obj).mYear)) &&
                (((mMonth != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mMonth != java.lang.Integer.MIN_VALUE)) || (mMonth == ((ISO8601Time) obj).mMonth)) &&
                (((mDayOfMonth != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mDayOfMonth != java.lang.Integer.MIN_VALUE)) || (mDayOfMonth == ((ISO8601Time) obj).mDayOfMonth)) &&
                (((mHour != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mHour != java.lang.Integer.MIN_VALUE)) || (mHour == ((ISO8601Time) obj).mHour)) &&
                (((mMinute != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mMinute != java.lang.Integer.MIN_VALUE)) || (mMinute == ((ISO8601Time) obj).mMinute)) &&
                (((mSecond != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mSecond != java.lang.Integer.MIN_VALUE)) || (mSecond == ((ISO8601Time) obj).mSecond)) &&
                (((mWeek != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mWeek != java.lang.Integer.MIN_VALUE)) || (mWeek == ((ISO8601Time) obj).mWeek)) &&
                (((mDayOfYear != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mDayOfYear != java.lang.Integer.MIN_VALUE)) || (mDayOfYear == ((ISO8601Time) obj).mDayOfYear)) &&
                (((mDayOfWeek != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mDayOfWeek != java.lang.Integer.MIN_VALUE)) || (mDayOfWeek == ((ISO8601Time) obj).mDayOfWeek)) &&
                (((mFractionalDigits != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mFractionalDigits != java.lang.Integer.MIN_VALUE)) || (mFractionalDigits == ((ISO8601Time) obj).mFractionalDigits)) &&
                (mMinuteDifferential == ((ISO8601Time) obj).mMinuteDifferential) &&
                (mUTC == ((ISO8601Time) obj).mUTC) &&
                (((mCentury != java.lang.Integer.MIN_VALUE) && (((ISO8601Time) obj).mCentury != java.lang.Integer.MIN_VALUE)) || (mCentury == ((ISO8601Time) obj).mCentury)) &&
                (mIsDuration == ((ISO8601Time) obj).mIsDuration);
        } else
            return this == obj;
    }

	/** Internal implementaion used by the Visitor Pattern. */
    public final Object selectPrimitive(AbstractDataVisitor visitor) {
        return visitor.getPrimitive(this);
    }

	/**
	 * This method returns a TypeInfo instance.
	 *
	 * @com.obvivia.DocBuilderTags exclude
	 */
	public TypeInfo getTypeInfo()
	{
		return c_typeinfo;
	}

	/**
	 * This method returns a TypeInfo instance.
	 * @com.obvivia.DocBuilderTags exclude
	 */
	public static TypeInfo getStaticTypeInfo()
	{
		return c_typeinfo;
	}

	/**
	 * This method returns a TypeInfo instance.
	 *
	 * @com.obvivia.DocBuilderTags exclude
	 */
	public final TypeInfo getBuiltinTypeInfo()
	{
		return c_typeinfo;
	}

	/**
	 * getTimeSettings in this class never reads these null entries; its settings come from the
	 * fields through computeSettings.
	 */
	private static final TimeInfo c_typeinfo = new TimeInfo(
		new Tags ( new short[] { (short)14 }), // UNIVERSAL 14
		new QName( "com.obvivia.asn1", "ISO8601Time"),
		new QName( "builtin", "TIME"),
		0,
		null, // settings constraints
		null, // default settings
		null  // no per information
     );
}
