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
ASN.1 ISO8601 DATE-TIME type.

@note
Methods {@link #get(int)} and {@link #set(int,int)} accept the fields
year (1), month (2), day (4), hour (7), minute (8) and second (9).
For other fields, Integer.MIN_VALUE is returned by {@link #get(int)},
and the set for them is just ignored.
Integer.MIN_VALUE marks a field as not set.
*/
public class ISO8601DateTime extends AbstractISO8601Time {
    /**
     * Integer.MIN_VALUE marks a field as not set. A field set to that value cannot be told apart
     * from an unset one.
     */
    protected int mYear = Integer.MIN_VALUE;
    protected int mMonth = Integer.MIN_VALUE;
    protected int mDay = Integer.MIN_VALUE;
    protected int mHour = Integer.MIN_VALUE;
    protected int mMinute = Integer.MIN_VALUE;
    protected int mSecond = Integer.MIN_VALUE;

    public ISO8601DateTime(){}

    /**
    Construct this ISO8601DateTime from its String representation.

    @param value A String representation of this ISO8601DateTime

    @throws BadTimeFormatException
    */
    public ISO8601DateTime(String value) throws BadTimeFormatException {
        setValue(value);
    }

    /**
     Construct this ISO8601DateTime from its integer representation. <br>

    @param year the year
    @param month the mounth
    @param day the day
    @param hour the hour
    @param minute the minute
    @param second the second
    */
    public ISO8601DateTime(int year, int month, int day, 
        int hour, int minute, int second) {
        // Values are stored as given, with no range checks: an hour of 25 is kept as is.
        setYear(year); 
        setMonth(month); 
        setDay(day);
        setHour(hour); 
        setMinute(minute); 
        setSecond(second);
    }

    public void setValue(String value) throws BadTimeFormatException {
        ISO8601TimeFormat.parseISO8601DateTime(value, this);
    }

    /**
     Get the Year for this ISO8601DateTime

     @return the year or Integer.MIN_VALUE if not set
    */
    public final int getYear() {
        return mYear;
    }

    /**
     Get the Month for this ISO8601DateTime. <br>

     @return the month or Integer.MIN_VALUE if not set
    */
    public final int getMonth() {
        return mMonth;
    }

    /**
     Get the Day for this ISO8601DateTime. <br>

     @return the day
    */
    public final int getDay() {
        return mDay;
    }

    /**
     Get the Hour for this ISO8601DateTime. <br>

     @return the hour
    */
    public final int getHour() {
        return mHour;
    }

    /**
     Get the Minutes for this ISO8601DateTime. <br>

     @return the minute
    */
    public final int getMinute() {
        return mMinute;
    }

    /**
     Get the Seconds for this ISO8601DateTime. <br>

     @return the second
    */
    public final int getSecond() {
        return mSecond;
    }

    /**
     Set the Year for this ISO8601DateTime.

     @param n The new year
    */
    public final void setYear(int n) {
        mYear = n;
    }

    /**
     Set the Month for this ISO8601DateTime. <br>

     @param n The new month
    */
    public final void setMonth(int n) {
        mMonth = n;
    }

    /**
     Set the Day for this ISO8601DateTime.

     @param n The new day
    */
    public final void setDay(int n) {
        mDay = n;
    }

    /**
     Set the Hour for this ISO8601DateTime. <br>

     @param n The new hour
    */
    public final void setHour(int n) {
        mHour = n;
    }

    /**
     Set the Minutes for this ISO8601DateTime. <br>

     @param n The new minute
    */
    public final void setMinute(int n) {
        mMinute = n;
    }

    /**
     Set the Seconds for this ISO8601DateTime. <br>

     @param n The new second
    */
    public final void setSecond(int n) {
        mSecond = n;
    }

    /**
     Retrieve fields in this ISO8601DateTime. <br>

     @param field  the input time field: year (1), month (2), day (4),
        hour (7), minute (8) or second (9)

     @return the value for the indicated field, or Integer.MIN_VALUE if the
     field is not set or not supported
    */
    public int get(int field) {
        // Field codes are 1, 2, 4, 7, 8 and 9. Codes 3, 5, 6 and any others return
        // Integer.MIN_VALUE, the same as an unset field, so the two cases cannot be told apart.
        switch(field) {
         case 1:
             return getYear();
         case 2:
             return getMonth();
         case 4:
             return getDay();
         case 7:
             return getHour();
         case 8:
             return getMinute();
         case 9:
             return getSecond();

         default:
            return Integer.MIN_VALUE;
        }
    }

    /**
     Set fields in this ISO8601DateTime. <br>

     @param field the field: year (1), month (2), day (4),
        hour (7), minute (8) or second (9)

     @param value the value for the indicated field
    */
    public void set(int field, int value) {
        // Unsupported codes, including 3, 5 and 6, are ignored without error.
        switch(field) {
         case 1:    setYear(value); break;
         case 2:    setMonth(value); break;
         case 4:    setDay(value); break;
         case 7:    setHour(value); break;
         case 8:    setMinute(value); break;
         case 9:    setSecond(value); break;

         default:
            break;
        };
    }

    /**
      Clear all fields in this ISO8601DateTime. 
    */
    public void clear() {
        // After clear, get returns Integer.MIN_VALUE for every code, and equalTo matches any other
        // cleared value.
        setYear(Integer.MIN_VALUE);
        setMonth(Integer.MIN_VALUE);
        setDay(Integer.MIN_VALUE);
        setHour(Integer.MIN_VALUE);
        setMinute(Integer.MIN_VALUE);
        setSecond(Integer.MIN_VALUE);
    }

    /**
     Gets the {@link com.obvivia.metadata.TimeSettings} of THIS type. <br>

     @return the {@link com.obvivia.metadata.TimeSettings} object
    */
    public TimeSettings getTimeSettings() {
        // Settings come from the class descriptor, so every instance reports the same. This reads
        // c_typeinfo directly, not getTypeInfo(), so a subclass overriding getTypeInfo still gets
        // these settings.
        return c_typeinfo.getTimeSettings();
    }

    /**
    Generic equality to support collection classes

    Description copied from class: AbstractData
    */
    public final boolean abstractEqualTo(AbstractData other) {
        // A null argument yields false, and a non-ISO8601DateTime argument throws
        // ClassCastException.
        return equalTo((ISO8601DateTime) other);
    }

    /**
     Deep equality between two ISO8601DateTime objects

     @param other  an instance of the <code>ISO8601DateTime</code> class.
     @return <code>true</code> if both objects have the same value.
    */
    public final boolean equalTo(ISO8601DateTime other) {
        if (this == other)
            return true;

        if (other == null)
            return false;
        // All six fields must match, unset markers included. A value with second unset differs
        // from the same value with second 0.
        return mYear == other.mYear && mMonth == other.mMonth &&
            mDay == other.mDay && mHour == other.mHour && 
            mMinute == other.mMinute && mSecond == other.mSecond;
    }

    /**
    Get the primitive value of this type

    Description copied from class: AbstractData
    */
    public final Object selectPrimitive(AbstractDataVisitor visitor) {
        return visitor.getPrimitive(this);
    }

    /** This constant object is the cached type descriptor for THIS type */    
    private static final TimeInfo c_typeinfo = new TimeInfo(
        new Tags(new short[]{33}),//BUILTIN TAGS
        new QName("com.obvivia.asn1", "ISO8601DateTime"),
        new QName("builtin", "DATE-TIME"), 0, 
        new PropertySettingsConstraint(new TimeSettings(378212, 0, 0, 0)),
        new TimeSettings(378212, 0, 0, 0),
        new PERTime(33, 7, 21)
    );
    /**
     * Shared descriptor with universal tag 33, the DATE-TIME type. getBuiltinTypeInfo is final and
     * always returns it.
     */
    public TypeInfo getTypeInfo(){return c_typeinfo;}

    /** 
    Get the static type descriptor for THIS type
    */
    public static TypeInfo getStaticTypeInfo(){return c_typeinfo;}

    public final TypeInfo getBuiltinTypeInfo(){return c_typeinfo;}
}
