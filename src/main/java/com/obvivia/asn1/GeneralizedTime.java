package com.obvivia.asn1;

import com.obvivia.metadata.QName;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The GeneralizedTime built-in ASN.1 type.
 */
public class GeneralizedTime extends AbstractTime 
{
	public GeneralizedTime()
	{
	}

	/**
	 * setIsUTCTime runs after the superclass stores minDiff, so with isUTCTime true a nonzero
	 * minDiff ends up as 0.
	 */
	public GeneralizedTime( int year, int month, int day, int hour, int minute, 
		int second, int minDiff, int millisecond, boolean isUTCTime )
	{
		super( year, month, day, hour, minute, second, minDiff );
		
		setMillisecond( millisecond );
		setIsUTCTime( isUTCTime );
	}
	
	/**
	 * intArray needs at least 8 elements, laid out as intArrayValue returns them. Index 7 is the
	 * millisecond.
	 */
	public GeneralizedTime( int[] intArray, boolean isUTCTime )
	{
		super( intArray );
		
		setMillisecond( intArray[7] );
		setIsUTCTime( isUTCTime );
	}
	
	public GeneralizedTime( String value ) 
		throws BadTimeFormatException
	{
		// ASN1TimeFormat fills the fields of this object while parsing.
		setValue( value );
	}

	// ********************************************************************
	//	millisecond
	// ********************************************************************

	protected int mMillisecond = 0;

	/**
	 * Return the millisecond component of the time. 
	 */
	public final int getMillisecond()
	{
		return mMillisecond;
	}

	/**
	 * Set the millisecond component of the time to the specified value. 
	 * @param value 	the millisecond component to set. 
	 */
	public final void setMillisecond( int value )
	{
		mMillisecond = value;
	}

	// ********************************************************************
	//	isUTCTime
	// ********************************************************************

	protected boolean mIsUTCTime = false;

	/**
	 * Indicates whether the GeneralizedTime represents UTC.  
	 */
	public final boolean getIsUTCTime()
	{
		return mIsUTCTime;
	}

	/**
	 * Setting this flag indicates the GeneralizedTime represents UTC;
	 * the minute differential is then reset to zero. 
	 */
	public final void setIsUTCTime( boolean value )
	{
		mIsUTCTime = value;
		
		// Clearing the flag later does not restore the earlier differential.
		if ( mIsUTCTime )
		{
			// minute differential is zero by definition
			super.setMinuteDifferential( 0 ); 
		}
	}

	// ********************************************************************
	//	setMinuteDifferential
	// ********************************************************************

	/**
	 * Set the difference in minutes between UTC and the local time-zone.
	 * Ignored while the time is flagged as UTC.
	 * @param value 	the number of minutes to set.
	 */
	public final void setMinuteDifferential( int value )
	{
		// While the UTC flag is set the value is dropped without notice. Call setIsUTCTime(false)
		// first to store a differential.
		if (!mIsUTCTime)
			super.setMinuteDifferential( value );
	}
	
	// ********************************************************************
	//	intArrayValue/setValue
	// ********************************************************************

	public final int[] intArrayValue()
	{
		// Layout: year, month, day, hour, minute, second, minute differential, millisecond.
		int[] intArray = new int[8];
		
		intArray[0] = mYear;
		intArray[1] = mMonth;
		intArray[2] = mDay;
		intArray[3] = mHour;
		intArray[4] = mMinute;
		intArray[5] = mSecond;
		intArray[6] = mMinDiff;
		intArray[7] = mMillisecond;
		
		return intArray;
	}

	public final void setValue( int[] intArray, boolean isUTCTime )
	{
		// The flag is set before the array fields are stored. With isUTCTime true the differential
		// is zeroed at that point.
		setIsUTCTime( isUTCTime );
		super.setValue( intArray );
		setMillisecond( intArray[7] );
	}
	
	public void setValue( String value ) 
		throws BadTimeFormatException
	{
		ASN1TimeFormat.parseGeneralizedTime( value, this );
	}

	// ********************************************************************
	//	abstractEqualTo/equalTo
	// ********************************************************************

	public boolean abstractEqualTo( AbstractData other )
	{
		// Throws ClassCastException if other is not a GeneralizedTime.
		return (equalTo( (GeneralizedTime) other ));
	}
	
	public final boolean equalTo( GeneralizedTime other )
	{
		// A UTC value and a non-UTC value never compare equal here, even when they denote the same
		// instant, because the UTC flags must match.
		return (super.doEqualTo( other )
				&& mMillisecond == other.mMillisecond
				&& mIsUTCTime == other.mIsUTCTime);
	}
	
	/*******************************************************************************
	 * 
	 * Convert GeneralizedTime to Date.
	 * 
	 * The caller provides the Calendar used during the conversion; it is cleared
	 * and filled with the fields of this GeneralizedTime.
	 * 
	 * @param buffer - An in/out parameter.  The caller must provide the 
	 *					Calendar that performs the conversion.
	 * 
	 * @return A Date object equivalent to the GeneralizedTime.
	 ******************************************************************************/
	public final Date toDate( Calendar buffer )
	{
		/*
		 * copy fields from GeneralizedTime into buffer (month field needs
		 * to be adjusted, since it is one-based here, but zero-based in Calendar
		 */
		buffer.clear();
		// The clear above drops any ZONE_OFFSET a reused Calendar still holds. Months are
		// one-based here, so mMonth 3 becomes Calendar.MARCH, which is 2.
		buffer.set(
				this.getFourDigitYear(),
				mMonth - 1,
				mDay,
				mHour,
				mMinute,
				mSecond );
		buffer.set( Calendar.MILLISECOND, mMillisecond );

		/*
		 * If UTC is specified or if there is an actual time differential, set
		 * the buffer field.  If neither of these is true, leave the time zone
		 * alone.
		 */
		if ( (mIsUTCTime) || (mMinDiff != 0) )
		{
			// ZONE_OFFSET is in milliseconds, so a differential of 90 minutes gives 5,400,000. For
			// UTC the differential is already 0. With neither UTC nor a differential, the
			// Calendar's own time zone applies.
			buffer.set( Calendar.ZONE_OFFSET, mMinDiff*60*1000 );
			buffer.set( Calendar.DST_OFFSET, 0 );
		}

		return buffer.getTime();
	}

	/*******************************************************************************
	 * 
	 * Compare two GeneralizedTime objects.
	 * 
	 * If both use UTC, or neither does and their offsets are equal, the fields are
	 * compared one by one; otherwise both values are converted to Calendars and
	 * compared as moments in time.
	 ******************************************************************************/
	public final int compareTo( GeneralizedTime other )
	{
		/*
		 * If the objects are the same, they are equal.  This is just an
		 * optimization.
		 */
		if (this == other)
			return 0;
		
		/*
		 * If other is null, raise NullPointerException as per Comparable spec.
		 */
		if (other == null)
			throw new NullPointerException();

		/*
		 * Compare objects based on the offset usage. That is, if UTC is wanted,
		 * then they both must want UTC. If not UTC is wanted, then the offsets
		 * must be equal. If these conditions do not apply, then the values need
		 * to be converted to a Calendar and compared.  
		 */
		if (    (    mIsUTCTime 
					&& other.mIsUTCTime )
			||  (	!mIsUTCTime
					&& !other.mIsUTCTime
					&& mMinDiff == other.mMinDiff ) )
		{
			// Equal offsets make a field-by-field comparison give the same order as comparing
			// instants, and it builds no Calendars.
			return doPerComponentCompareTo( other );
		} else
		{
			return doCompareTo( other );
		}
	}
	
	/*******************************************************************************
	 * 
	 * Compare two GeneralizedTimes field by field.
	 ******************************************************************************/
	protected final int doPerComponentCompareTo( GeneralizedTime other )
	{
		// Years are compared through getFourDigitYear, so the stored year form does not affect
		// ordering.
		if (this.getFourDigitYear() < other.getFourDigitYear())
			return -1;
		else if (this.getFourDigitYear() > other.getFourDigitYear())
			return 1;
		else if (this.mMonth < other.mMonth)
			return -1;
		else if (this.mMonth > other.mMonth)
			return 1;
		else if (this.mDay < other.mDay)
			return -1;
		else if (this.mDay > other.mDay)
			return 1;
		else if (this.mHour < other.mHour)
			return -1;
		else if (this.mHour > other.mHour)
			return 1;
		else if (this.mMinute < other.mMinute)
			return -1;
		else if (this.mMinute > other.mMinute)
			return 1;
		else if (this.mSecond < other.mSecond)
			return -1;
		else if (this.mSecond > other.mSecond)
			return 1;
		else if (this.mMillisecond < other.mMillisecond)
			return -1;
		else if (this.mMillisecond > other.mMillisecond)
			return 1;
		else
			return 0;
	}

	/*******************************************************************************
	 * 
	 * Compare two GeneralizedTimes by converting them to Calendars.
	 ******************************************************************************/
	protected final int doCompareTo( GeneralizedTime other )
	{
		/*
		 * Create Calendars for comparison.
		 */
		Calendar cThis = Calendar.getInstance();
		// Both Calendars take the default time zone. A value with neither UTC nor a differential
		// is read as local time.
		Calendar cOther = Calendar.getInstance();
		
		/*
		 * Copy the fields of both values directly into the Calendars.
		 */
		cThis.clear();
		cThis.set(
				this.getFourDigitYear(),	// this
				this.mMonth - 1,			// we copy *directly* (no expensive conversions)
				this.mDay,					// to the Calendars
				this.mHour,
				this.mMinute,
				this.mSecond );
		cThis.set( Calendar.MILLISECOND, this.mMillisecond );
		
		cOther.clear();
		cOther.set(
				other.getFourDigitYear(),	// other
				other.mMonth - 1,			// we copy *directly* (no expensive conversions)
				other.mDay,					// to the Calendars
				other.mHour,
				other.mMinute,
				other.mSecond );
		cOther.set( Calendar.MILLISECOND, other.mMillisecond );
		

		/*
		 * Apply the zone offset of each object: zero for UTC, the minute
		 * differential if one is given, otherwise the local time-zone.
		 */
		if (this.mIsUTCTime)	// UTC requested
			cThis.set(Calendar.ZONE_OFFSET, 0); // set UTC offset
		else if (this.mMinDiff != 0)	// explicit differential
			cThis.set(Calendar.ZONE_OFFSET, this.mMinDiff * 60 * 1000 );	// set offset
		if (this.mIsUTCTime || this.mMinDiff != 0)
			cThis.set(Calendar.DST_OFFSET, 0);
		
		// Same rules for other as for this above.
		if (other.mIsUTCTime)	// UTC requested
			cOther.set(Calendar.ZONE_OFFSET, 0); // set UTC offset
		else if (other.mMinDiff != 0)	// explicit differential
			cOther.set(Calendar.ZONE_OFFSET, other.mMinDiff * 60 * 1000 );	// set offset
		if (other.mIsUTCTime || other.mMinDiff != 0)
			cOther.set(Calendar.DST_OFFSET, 0);
		
		/*
		 * Compare the resulting times.
		 */
		if (cThis.before(cOther))
			return -1;
		else if (cThis.after(cOther))
			return 1;
		else
			return 0;
	}
	
	/*******************************************************************************
	 * 
	 * Compare two GeneralizedTimes using the given time-zone and locale.
	 ******************************************************************************/
	public final int compareTo( GeneralizedTime other, TimeZone timezone, Locale locale )
	{
		/*
		 * If the objects are the same, they are equal.  This is just an
		 * optimization.
		 */
		if (this == other)
			return 0;
		
		/*
		 * If other is null, raise NullPointerException as per Comparable spec.
		 */
		if (other == null)
			throw new NullPointerException();

		// This overload never uses the UTC-flag and differential fast path.
		return super.doCompareTo( other, timezone, locale );
	}

	/*------------------------------------------------------------------
	 * selectPrimitive
	 *------------------------------------------------------------------ */
	public final Object selectPrimitive( AbstractDataVisitor visitor )
	{
		return visitor.getPrimitive( this );
	}

	// ************************************
	// Static Type Information
	// ************************************

	public TypeInfo getTypeInfo()
	{
		return c_typeinfo;
	}
	public static TypeInfo getStaticTypeInfo()
	{
		return c_typeinfo;
	}

	public final TypeInfo getBuiltinTypeInfo()
	{
		return GeneralizedTime.c_typeinfo;
	}

	private static final TypeInfo c_typeinfo = new TypeInfo( new Tags( new short[] { 24 } ), new QName("com.obvivia.asn1", "GeneralizedTime"), new QName("builtin", "GeneralizedTime"), 0, null );

}
