package com.obvivia.asn1;

import com.obvivia.metadata.PERTime;
import com.obvivia.metadata.PropertySettingsConstraint;
import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TimeInfo;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.ISO8601TimeFormat;

/**
 * ASN.1 ISO 8601 Duration data class can hold the value of 8601 Duration
 * data.
 *
 * @see AbstractISO8601Time
 * @com.obvivia.DocbuilderTags adaptedAPI
 */
public class ISO8601Duration extends AbstractISO8601Time
{
	/**
	 * Holds value of property years.
	 */
    protected int mYears = Integer.MIN_VALUE;

	/**
	 * Holds value of property months.
	 */
    protected int mMonths = Integer.MIN_VALUE;

	/**
	 * Holds value of property weeks.
	 */
    protected int mWeeks = Integer.MIN_VALUE;

	/**
	 * Holds value of property days.
	 */
    protected int mDays = Integer.MIN_VALUE;

	/**
	 * Holds value of property hours.
	 */
    protected int mHours = Integer.MIN_VALUE;

	/**
	 * Holds value of property minutes.
	 */
    protected int mMinutes = Integer.MIN_VALUE;

	/**
	 * Holds value of property seconds.
	 */
    protected int mSeconds = Integer.MIN_VALUE;

	/**
	 * Holds value of property Fractional_part.
	 */
    protected Fractional_part mFractional_part = null;

	/** Default constructor */
    public ISO8601Duration () {
        // All components start unset: each int at Integer.MIN_VALUE and the fractional part null.
        // Unset is the same state that clear() restores.
        super();
    }

	/**
	 * This constructor converts the String instance containing
	 * the value of the duration into its ISO8601Duration representation.
	 * @param s String containing an ISO8601Duration value. The string is
	 *          parsed and converted to its ISO8601Duration representation.
	 * @exception BadTimeFormatException if the passed String
	 *            does not represent a valid duration.
	 */
    public ISO8601Duration (String s) throws BadTimeFormatException {
        setValue(s);
    }

    /**
     * Constructs a new ISO 8601 Duration from the given components.
     *
     * @param aYears      The number of years in a duration.
	 * @param aMonths  The number of months in a duration.
	 * @param aDays    The number of days in a duration.
	 * @param aHours   The number of hours in a duration.
	 * @param aMinutes The number of minutes in a duration.
	 * @param aSeconds The number of seconds in a duration.
	 * @param aFraction The value of a factional part of a second.
     */
    public ISO8601Duration(int aYears, int aMonths, int aDays, 
					   int aHours, int aMinutes, int aSeconds,
					   Fractional_part aFraction) 
    {
        // Weeks are not a parameter here and stay Integer.MIN_VALUE. Any argument may be
        // Integer.MIN_VALUE to leave that component unset; the values are stored without any range
        // check.
        setYears(aYears);
        setMonths(aMonths);
        setDays(aDays);
        setHours(aHours);
        setMinutes(aMinutes);
        setSeconds(aSeconds);
        // The Fractional_part is stored by reference, not copied, so later changes made through
        // the caller's reference show up in this duration.
        setFractional_part(aFraction);
    }

    /**
     * Constructs a new ISO 8601 Duration given in weeks.
     *
	 * @param aWeeks The number of weeks in a duration.
	 * @param aFraction The value of a factional part of a week.
     */
    public ISO8601Duration(int aWeeks, Fractional_part aFraction) 
    {
        // Only weeks and the fraction are set; years through seconds keep Integer.MIN_VALUE.
        setWeeks(aWeeks);
        setFractional_part(aFraction);
    }

	/**
	 * This method initializes this instance of ISO8601Duration with
	 * data obtained in String format.
	 * @param s String containing an ISO8601Duration value which is to be
     *          parsed and converted to its ISO8601Duration representation.
	 * @exception BadTimeFormatException if the passed String
     *            does not represent a valid ISO8601Duration value.
	 */
    public void setValue(String s) throws BadTimeFormatException {
		ISO8601TimeFormat.parseISO8601Duration(s, this);
    }

	/**
	 * This method returns the number years in a duration or Integer.MIN_VALUE.
	 */
    public final int getYears () {
        return mYears;
    }

	/**
	 * This method returns the number months in a duration or Integer.MIN_VALUE.
	 */
    public final int getMonths () {
        return mMonths;
    }

	/**
	 * This method returns the number weeks in a duration or Integer.MIN_VALUE.
	 */
    public final int getWeeks () {
        return mWeeks;
    }

	/**
	 * This method returns the number days in a duration or Integer.MIN_VALUE.
	 */
    public final int getDays () {
        return mDays;
    }

	/**
	 * This method returns the number hours in a duration or Integer.MIN_VALUE.
	 */
    public final int getHours () {
        return mHours;
    }

	/**
	 * This method returns the number minutes in a duration or Integer.MIN_VALUE.
	 */
    public final int getMinutes () {
        return mMinutes;
    }

	/**
	 * This method returns the number seconds in a duration or Integer.MIN_VALUE.
	 */
    public final int getSeconds () {
        return mSeconds;
    }

	/**
	 * This method returns the fractional part of a duration or null.
	 */
    public final Fractional_part getFractional_part () {
        return mFractional_part;
    }

	/**
	 * This method sets the number years in a duration. Pass in 
	 * Integer.MIN_VALUE to unset the value for this field.
	 */
    public final void setYears (int years) {
        mYears = years;
    }

	/**
	 * This method sets the number months in a duration. Pass in 
	 * Integer.MIN_VALUE to unset the value for this field.
	 */
    public final void setMonths (int months) {
        mMonths = months;
    }

	/**
	 * This method sets the number weeks in a duration. Pass in 
	 * Integer.MIN_VALUE to unset the value for this field.
	 */
    public final void setWeeks (int weeks) {
        mWeeks = weeks;
    }

	/**
	 * This method sets the number days in a duration. Pass in 
	 * Integer.MIN_VALUE to unset the value for this field.
	 */
    public final void setDays (int days) {
        mDays = days;
    }

	/**
	 * This method sets the number hours in a duration. Pass in 
	 * Integer.MIN_VALUE to unset the value for this field.
	 */
    public final void setHours (int hours) {
        mHours = hours;
    }

	/**
	 * This method sets the number minutes in a duration. Pass in 
	 * Integer.MIN_VALUE to unset the value for this field.
	 */
    public final void setMinutes (int minutes) {
        mMinutes = minutes;
    }

	/**
	 * This method sets the number seconds in a duration. Pass in 
	 * Integer.MIN_VALUE to unset the value for this field.
	 */
    public final void setSeconds (int seconds) {
        mSeconds = seconds;
    }

	/**
	 * This method sets the fractional part of a duration.
	 * Pass in null to unset the fractional part value.
	 */
    public final void setFractional_part (Fractional_part fraction) {
        mFractional_part = fraction;
    }

	/**
     * Gets the specified field of the Duration.
     * Accepted fields are 1 (years), 2 (months), 3 (weeks), 4 (days),
     * 7 (hours), 8 (minutes), 9 (seconds), 10 (fractional part digits)
     * and 11 (fractional part value).
	 * @param field field index.
	 * @return the currently set value of the field or <code>Integer.MIN_VALUE</code>
	 *         if the field is not set or not accepted.
	 */
    public int get (int field) {
        // Indices 5 and 6, like any other unlisted index, fall through to Integer.MIN_VALUE, so a
        // caller cannot tell an unset component from an index this class does not hold. Indices 1
        // to 4 and 7 to 11 use the same numbering as ISO8601Time.
        switch (field) {
            case 1: // years
                return getYears();
            case 2: // months
                return getMonths();
            case 3: // weeks
                return getWeeks();
            case 4: // days
                return getDays();
            case 7: // hours
                return getHours();
            case 8: // minutes
                return getMinutes();
            case 9: // seconds
                return getSeconds();
            case 10: // fractional part digits
                // With no fractional part, both fraction indices report unset instead of failing
                // on null.
                return mFractional_part != null ? mFractional_part.getDigits() :
                    Integer.MIN_VALUE;
            case 11: // fractional part value
                return mFractional_part != null ? mFractional_part.getValue() :
                    Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Sets the specified field of the Duration.
     * Accepted fields are 1 (years), 2 (months), 3 (weeks), 4 (days),
     * 7 (hours), 8 (minutes), 9 (seconds), 10 (fractional part digits)
     * and 11 (fractional part value). For the fractional part fields
     * Integer.MIN_VALUE is ignored.
	 * @param field field index.
	 * @param value new value for the field.
	 */
    public void set (int field, int value) {
        switch (field) {
            case 1: // years
                setYears(value);
                break;
            case 2: // months
                setMonths(value);
                break;
            case 3: // weeks
                setWeeks(value);
                break;
            case 4: // days
                setDays(value);
                break;
            case 7: // hours
                setHours(value);
                break;
            case 8: // minutes
                setMinutes(value);
                break;
            case 9: // seconds
                setSeconds(value);
                break;
            case 10: // fractional part digits
                // Integer.MIN_VALUE is ignored so that an unset value never creates an empty
                // Fractional_part. To remove the fraction, call setFractional_part(null).
                if (value != Integer.MIN_VALUE) {
                    if (mFractional_part == null) {
                        // Created on first use. The other fraction field stays Integer.MIN_VALUE
                        // until it is set as well; for example, set(10, 3) alone gives digits 3
                        // and value Integer.MIN_VALUE.
                        mFractional_part = new Fractional_part();
                    }
                    mFractional_part.setDigits(value);
                }
                break;
            case 11: // fractional part value
                if (value != Integer.MIN_VALUE) {
                    if (mFractional_part == null) {
                        mFractional_part = new Fractional_part();
                    }
                    mFractional_part.setValue(value);
                }
                break;
        }
    }

	/**
	 * This method clears this instance of ISO8601Duration.
	 */  
    public void clear () {
		// Restores the same state as the default constructor.
		mYears      = Integer.MIN_VALUE;
		mMonths     = Integer.MIN_VALUE;
		mWeeks      = Integer.MIN_VALUE;
		mDays       = Integer.MIN_VALUE;
		mHours      = Integer.MIN_VALUE;
		mMinutes    = Integer.MIN_VALUE;
		mSeconds    = Integer.MIN_VALUE;
		mFractional_part  = null;
    }

	/**
	 * Returns static settings of builtin type ISO8601Duration.
	 * @see TimeSettings
	 */
    public TimeSettings getTimeSettings () {
        // Returns the type's static settings, which are the same for every instance whichever
        // components are set.
        return c_typeinfo.getTimeSettings();
    }

	/** Compares this instance with another ISO8601Duration for equality. */
    public final boolean abstractEqualTo (AbstractData obj) {
        // The cast throws ClassCastException if obj is not an ISO8601Duration.
        return equalTo((ISO8601Duration) obj);
    }

	/** Compares this instance with another ISO8601Duration for equality. */
    public final boolean equalTo (ISO8601Duration obj) {
		// An unset component matches only an unset one, because both hold Integer.MIN_VALUE; weeks
		// unset and weeks 0 are unequal. A null obj gives false. A null fraction equals only a
		// null fraction.
		if (this != obj && obj != null) {
            return (mYears      == obj.mYears && 
					mMonths     == obj.mMonths &&
					mWeeks      == obj.mWeeks &&
					mDays       == obj.mDays &&
					mHours      == obj.mHours &&
					mMinutes    == obj.mMinutes &&
					mSeconds    == obj.mSeconds) &&
				(mFractional_part == null ? obj.mFractional_part == null :
				 mFractional_part.equalTo(obj.mFractional_part));
        }
        return this == obj;
    }

	/**
	 * Returns true
	 */
	public boolean isDuration()
	{
		return true;
	}


	/**
	 * Copy the value of this <code>ISO8601Duration</code> into an new instance
	 * of <code>ISO8601Duration</code> and return the reference to that instance.
	 *
	 * @return   reference to a copy of this <code>ISO8601Duration</code> instance
	 */

	public Object clone()
	{
		ISO8601Duration dest = (ISO8601Duration)super.clone();

		// Gives the copy its own Fractional_part, so that a later setDigits or setValue on either
		// instance cannot change the other. The int components need no such step.
		if(mFractional_part != null)
			dest.mFractional_part = new Fractional_part(mFractional_part.getValue(), 
				mFractional_part.getDigits());

		return dest;
	}


	/**
	 *  This inner class encapsulates the Fractional_part data component
	 *	of the ISO 8601 Duration class.
	 *
	 */
	public static class Fractional_part {
		/**
		 * Default constructor
		 */
        public Fractional_part () {
        }

		/**
		 * Constructs a Fractional_part
		 */
		public Fractional_part(int aValue, int aDigits) {
			// Parameters come in the order value, then digits, which matches the call in clone.
			setDigits(aDigits);
			setValue(aValue);
		}

		/**
		 * Gets number of digits.
		 * @return Current number of digits.
		 */
		public final int getDigits() {
			return mDigits;
		}

		/**
		 * Gets the value of the fraction.
		 * @return Current fraction value.
		 */
		public final int getValue() {
			return mValue;
		}

		/**
		 * Sets the number of digits.
		 * @param digits New number of digits.
		 */
		public final void setDigits(int digits) {
			mDigits = digits;
		}

		/**
		 * Sets the value of the fraction.
		 * @param value New fraction value.
		 */
		public final void setValue(int value) {
			mValue = value;
		}


		/**
		 * Both fields must match exactly, so value 5 with 1 digit and value 50 with 2 digits are
		 * unequal. A null obj gives false.
		 */
		public final boolean equalTo(Fractional_part obj) {
			if(this != obj && obj != null)

				return mDigits == obj.mDigits &&
					mValue == obj.mValue;

			else
				return this == obj;
		}


		/**
		 * Both start unset at Integer.MIN_VALUE, and the default constructor leaves them that way.
		 */
		private int mDigits = Integer.MIN_VALUE;
		private int mValue = Integer.MIN_VALUE;
    } // Fractional_part


    public final Object selectPrimitive(AbstractDataVisitor visitor) {
        // Dispatches to the visitor's overload for ISO8601Duration.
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
	 * Shared by all instances and read by getTimeSettings, so every duration reports these same
	 * settings.
	 */
	private static final TimeInfo c_typeinfo = new TimeInfo( 
		new Tags ( new short[] { (short)34 }), // UNIVERSAL 34
		new QName( "com.obvivia.asn1", "ISO8601Duration"),
		new QName( "builtin", "DURATION"),
		0,
		new PropertySettingsConstraint( 
			new TimeSettings( 2097160, 0, 0, 0)), // settings constraints
			new TimeSettings( 2097160, 0, 0, 0), // default settings,
		new PERTime( 37, 0, 0)
	);

} // class ISO8601Duration
