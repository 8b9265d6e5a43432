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
ASN.1 ISO8601 DATE type.

@note
Methods {@link #get(int)} and {@link #set(int,int)} accept the fields
year (1), month (2) and day (4). For other fields, Integer.MIN_VALUE
is returned by {@link #get(int)}, and the set for them is just ignored.
Integer.MIN_VALUE marks a field as not set.
*/
public class ISO8601Date extends AbstractISO8601Time {
    /**
     * Integer.MIN_VALUE marks a field as not set. A field set to that value cannot be told apart
     * from an unset one.
     */
    protected int mYear = Integer.MIN_VALUE;
    protected int mMonth = Integer.MIN_VALUE;
    protected int mDay = Integer.MIN_VALUE;

    public ISO8601Date(){}

    /**
    Construct this ISO8601Date from its String representation.

    @param value A String representation of this ISO8601Date

    @throws BadTimeFormatException
    */
    public ISO8601Date(String value) throws BadTimeFormatException {
        setValue(value);
    }

    /**
     Construct this ISO8601Date from its integer representation.

    @param year the year
    @param month the month
    @param day the day
    */
    public ISO8601Date(int year, int month, int day) {
        // Values are stored as given, with no range check on month or day.
        setYear(year); 
        setMonth(month); 
        setDay(day);
    }

    public void setValue(String value) throws BadTimeFormatException {
        ISO8601TimeFormat.parseISO8601Date(value, this);
    }

    /**
    Get the Year for this ISO8601Date.

    @return the year or Integer.MIN_VALUE if not set
    */
    public final int getYear() {
        return mYear;
    }

    /**
    Get the Month for this ISO8601Date.

    @return the month or Integer.MIN_VALUE if not set
    */
    public final int getMonth() {
        return mMonth;
    }

    /**
    Get the Day for this ISO8601Date.

    @return the day
    */
    public final int getDay() {
        return mDay;
    }

    /**
    Set the Year for this ISO8601Date.
    @param n The new year
    */
    public final void setYear(int n) {
        mYear = n;
    }

    /**
    Set the Month for this ISO8601Date.
    @param n The new month
    */
    public final void setMonth(int n) {
        mMonth = n;
    }

    /**
    Set the Day for this ISO8601Date.
    @param n The new day
    */
    public final void setDay(int n) {
        mDay = n;
    }

    /**
     Retrieve fields in this ISO8601Date. <br>

     @param field  the input time field: year (1), month (2) or day (4)

     @return the value for the indicated field, or Integer.MIN_VALUE if the
     field is not set or not supported
    */
    public int get(int field) {
        // Field codes are 1, 2 and 4. Any other code returns the same Integer.MIN_VALUE as an
        // unset field, so the two cases cannot be told apart.
        switch(field) {
         case 1:
             return getYear();
         case 2:
             return getMonth();
         case 4:
             return getDay();

         default:
            return Integer.MIN_VALUE;
        }
    }

    /**
     Set fields in this ISO8601Date. <br>

     @param field the field: year (1), month (2) or day (4)

     @param value the value for the indicated field
    */
    public void set(int field, int value) {
        // Unsupported codes are ignored without error.
        switch(field) {
         case 1:    setYear(value); break;
         case 2:    setMonth(value); break;
         case 4:    setDay(value); break;

         default:
            break;
        };
    }

    /**
      Clear all fields in this ISO8601Date. <br>
    */
    public void clear() {
        // After clear, get returns Integer.MIN_VALUE for every code.
        setYear(Integer.MIN_VALUE);
        setMonth(Integer.MIN_VALUE);
        setDay(Integer.MIN_VALUE);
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
        // A null argument yields false, and a non-ISO8601Date argument throws ClassCastException.
        return equalTo((ISO8601Date) other);
    }

    /**
     Deep equality between two ISO8601Date objects

     @param other  an instance of the <code>ISO8601Date</code> class.
     @return <code>true</code> if both objects have the same value.
    */
    public final boolean equalTo(ISO8601Date other) {
        if (this == other)
            return true;

        if (other == null)
            return false;
        // Unset markers compare like any other value. Two dates that leave the same fields unset
        // and agree on the rest are equal.
        return mYear == other.mYear && mMonth == other.mMonth &&
            mDay == other.mDay;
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
        new Tags(new short[]{31}),//BUILTIN TAGS
        new QName("com.obvivia.asn1", "ISO8601Date"),
        new QName("builtin", "DATE"), 0, 
        new PropertySettingsConstraint(new TimeSettings(1377, 0, 0, 0)),
        new TimeSettings(1377, 0, 0, 0),
        new PERTime(7, 0, 0)
    );
    /**
     * Shared descriptor with universal tag 31, the DATE type. getBuiltinTypeInfo is final and
     * always returns it.
     */
    public TypeInfo getTypeInfo(){return c_typeinfo;}

    /** 
    Get the static type descriptor for THIS type
    */
    public static TypeInfo getStaticTypeInfo(){return c_typeinfo;}

    public final TypeInfo getBuiltinTypeInfo(){return c_typeinfo;}
}
