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
 * ASN.1 Time of Day data class can hold a value of Time of day.
 *
 * @see AbstractISO8601Time
 * @com.obvivia.DocbuilderTags adaptedAPI
 */
public class ISO8601TimeOfDay extends AbstractISO8601Time
{
	/**
	 * Holds value of property hour.
	 */
    protected int mHour = java.lang.Integer.MIN_VALUE;

	/**
	 * Holds value of property minute.
	 */
    protected int mMinute = java.lang.Integer.MIN_VALUE;

	/**
	 * Holds value of property second
	 */
    protected int mSecond = java.lang.Integer.MIN_VALUE;

    /** Default constructor. */
    public  ISO8601TimeOfDay () {
        // All three fields start unset at Integer.MIN_VALUE.
        super();
    }

	/**
	 * This constructor converts the String instance containing
	 * the value of the time of day into its ISO8601TimeOfDay
     * representation.
	 * @param date String containing an ISO8601TimeOfDay value. The string
	 *          is parsed and converted to its ISO8601TimeOfDay representation.
	 * @exception BadTimeFormatException if the passed String
	 *            does not represent a valid time of day setting.
	 */
    public  ISO8601TimeOfDay (String date) throws BadTimeFormatException {
        setValue(date);
    }

    /**
     * Constructs a new ISO 8601 Time Of Day from the given components.
     *
     * @param hours   The value of hours.
     * @param minutes The value of minutes.
     * @param seconds The value of seconds.
     */
    public ISO8601TimeOfDay(int hours, int minutes, int seconds) {
        // Pass Integer.MIN_VALUE for any component to leave it unset. No range check is made, so
        // an hour of 25 is stored as given.
        setHour(hours);
        setMinute(minutes);
        setSecond(seconds);
    }

	/**
	 * This method initializes this instance of ISO8601TimeOfDay with
	 * data obtained in String format.
	 * @param s String containing an ISO8601TimeOfDay value.
	 * @exception BadTimeFormatException if the passed String
	 *            does not represent a valid time of day.
	 */
    public void setValue(String s) throws BadTimeFormatException {
        ISO8601TimeFormat.parseISO8601TimeOfDay(s, this);
    }

    /**
	 * This method returns value of property hour
     */
    public final int getHour () {
        return mHour;
    }

	/**
	 * This method returns value of property minute.
	 */
    public final int getMinute () {
        return mMinute;
    }

	/**
	 * This method returns value of property second.
	 */
    public final int getSecond () {
        return mSecond;
    }

	/**
	 * This method sets a value of hour.
	 * @param value hour value. A value of MIN_VALUE indicates that this
	 *              component is undefined.
	 */
    public final void setHour (int value) {
        mHour = value;
    }

    /**
	 * This method sets a value of minute.
	 * @param value minute value. A value of MIN_VALUE indicates that this
	 *              component is undefined.
	 */
    public final void setMinute (int value) {
        mMinute = value;
    } // setMinute

    /**
	 * This method sets a value of second.
	 * @param value second value. A value of MIN_VALUE indicates that this
	 *              component is undefined.
	 */
    public final void setSecond (int value) {
        mSecond = value;
    }


	/**
     * Gets the specified  component of the ISO 8601 Time Of Day.
     * Accepted fields are 7 (hour), 8 (minute) and 9 (second).
	 * @param field field index.
	 * @return the currently set value of the field or <code>Integer.MIN_VALUE</code>
	 *         if the specified field is not part of time setting.
	 */
    public int get (int field) {
        // Indices 7 to 9 use the same numbering as ISO8601Time and ISO8601Duration. Any other
        // index returns Integer.MIN_VALUE, just as an unset field does.
        switch (field) {
            case 7 : // hour
                return getHour();
            case 8 : // minute
                return getMinute();
            case 9 : // second
                return getSecond();
        }
        return java.lang.Integer.MIN_VALUE;
    }

    /**
     * Sets the specified  component of the ISO 8601 Time Of Day.
     * Accepted fields are 7 (hour), 8 (minute) and 9 (second).
	 * @param field field index.
	 * @param value new value for the field.
	 */
    public void set (int field, int value) {
        // Any other index is ignored without error.
        switch (field) {
            case 7: // hour
                setHour(value);
				break;
            case 8: // minute
                setMinute(value);
				break;
            case 9: // second
                setSecond(value);
				break;
        }
    }

	/**
	 * This method is is used to clear this instance of ISO8601TimeOfDay.
	 */
    public void clear () {
        mHour = java.lang.Integer.MIN_VALUE;
        mMinute = java.lang.Integer.MIN_VALUE;
        mSecond = java.lang.Integer.MIN_VALUE;
    }

	/**
	 * Returns TimeSettings static information connected with the
	 * class ISO8601TimeOfDay.
	 * @see TimeSettings
	 */
    public TimeSettings getTimeSettings () {
        // Static settings, the same for every instance whichever fields are set.
        return c_typeinfo.getTimeSettings();
    }

	/** Compares this instance with another ISO8601TimeOfDay for equality. */
    public final boolean abstractEqualTo (AbstractData obj) {
        // The cast throws ClassCastException if obj is not an ISO8601TimeOfDay.
        return equalTo ((ISO8601TimeOfDay) obj);
    }

	/**
	 * This method compares two ISO8601TimeOfDay instances for
	 * equality.
	 * @param obj the Object to be compared to this instance.
	 * @return If the objects are considered equal return true
	 *         If the objects are not considered equal or the passed in
	 *         object is null, return false
	 */
    public final boolean equalTo (ISO8601TimeOfDay obj) {
        if (this != obj && obj != null) {
            // Unset matches only unset, so 10:30 with the second unset differs from 10:30:00.
            return (mHour == obj.mHour &&
                mMinute == obj.mMinute &&
                mSecond == obj.mSecond);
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
	 * Shared by all instances; getTimeSettings returns its settings.
	 */
	private static final TimeInfo c_typeinfo = new TimeInfo(
		new Tags ( new short[] { (short)32 }), // UNIVERSAL 32
		new QName( "com.obvivia.asn1", "ISO8601TimeOfDay"),
		new QName( "builtin", "TIME-OF-DAY"),
		0,
		new PropertySettingsConstraint(
			new TimeSettings( 376834, 0, 0, 0)  // settings constraints,
		),
		new TimeSettings( 376834, 0, 0, 0),  // default settings
		new PERTime( 21, 0, 0)
	);


}
