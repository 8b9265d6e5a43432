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
    Represents the ASN.1 UTCTime type.
    <p>
    For a description of how to use this class, see the
    {@link com.obvivia.asn1.Time }documentation.
*/
public class UTCTime extends AbstractTime
{

    /**
     * Universal tag 23, the ASN.1 tag for UTCTime. This one instance is shared by every UTCTime
     * object.
     */
    private static final TypeInfo c_typeinfo = new TypeInfo(
        new Tags(new short[]{ 
            23
        }),
        new QName("com.obvivia.asn1", "UTCTime"),
        new QName("builtin", "UTCTime"),
        0, null
    );



    /**
        The constructor that takes no arguments.
    */
    public UTCTime()
    {
        super();
    }


    /**
        The constructor that allocates a standard ASN.1 set of time data
        components. 
    @param year  The year (see setYear).
    @param month The month (see setMonth).
    @param day   The day (see setDay).
    @param hour  The hour (see setHour).
    @param minute The minute (see setMinute).
    @param second The second (see setSecond).
    @param millisecond  The millisecond (see setMillisecond).
    */
    public UTCTime( int year, int month, int day, int hour,
                    int minute, int second, int millisecond)
    {
        // Field values are passed to AbstractTime as given.
        super(year, month, day, hour, minute, second, millisecond);
    }


    /**
        The constructor that takes an array of time field values.
    @param fieldValues An array of integers that represent date and time values.
    */
    public UTCTime(int[] fieldValues)
    {
        super(fieldValues);
    }


    /**
        The constructor that takes a string.
    @param value The time in UTCTime format. (See setValue.)
    @exception BadTimeFormatException thrown if an improperly formatted
               string is provided.
    */
    public UTCTime(String value)
        throws BadTimeFormatException
    {
        // Parsing is delegated to setValue. A malformed string throws BadTimeFormatException
        // before the constructor finishes.
        this.setValue(value);
    }


    /**
        Assigns a value to this time object.  The string must be
        in UTCTime format:
<pre>
                        YYMMDDhhmm[ss]{Zhhmm | [+-]hhmm)}
                where
                        YY is 2 digits.
                        MM is 2 digits, 01 for January.
                        DD is 2 digits, 01 for the first day of the month.
                        hh is 2 digits, 00 for the first hour.
                        mm is 2 digits, 00 for the first minute.
                        ss is 2 digits, 00 for the first second,
                           default is 0 if not specified.
                        Z separates date and time from time zone portion.
                        hhmm is 2 digits for hours and 2 digits for
                           minutes, used to modify the international time
                           standard representation by adding to, or
                           subtracting from it to adjust to the local
                           time zone desired.
                All characters must be numerals between 0 and 9 inclusive.
</pre>
@param value A string containing the time information corresponding to
     the format given above.
                                                                           
@exception BadTimeFormatException thrown if an improperly formatted
      string is provided.
*/
    public void setValue (String value)
        throws BadTimeFormatException 
    {
        // The parser writes the parsed fields straight into this object.
        ASN1TimeFormat.parseUTCTime(value, this);
    }

    /**
    Returns the full four-digit year.
    
    This method uses a simple heuristic based on the current year to determine 
    the century value.
    <p>
    Note that calling this method does not change the value returned by {@link #getYear} 
    to four digits.
    
    @return the four-digit year
    */
    public int getFourDigitYear()
    {
        // Get the current year.
        //
        Calendar currentTime = Calendar.getInstance();
        // The year comes from the default time zone. Around New Year the result can therefore
        // differ between hosts.
        currentTime.setTime(new Date());
        int currentYear = currentTime.get(Calendar.YEAR);
        // Only the last two digits of the current year are used, to decide which half of the
        // century it is in. For 2024 this gives 24.
        int currentDecade = currentYear % 100;
        int currentCentury = currentYear / 100;
        // A negative year counts as 0. A year above 99 keeps only its last two digits, so 1998
        // becomes 98.
        int year = mYear < 0 ? 0 : mYear % 100;
        // The result always lies in a 100-year window. If the current year ends in 00 to 49, the
        // window is from 50 years before the current century's start to 49 years after it;
        // otherwise it is shifted one century forward.
        int century;
        
        // Determine the century value.
        //
        if (currentDecade < 50)
        {
            // The current year is in the first half of the century.
            //
            if (year < 50)
            {
                // Assume the object's year is in the same century.
                //
                century = currentCentury;
            }
            else
            {
                // Assume the object's year is in the previous 
                // century.
                //
                century = currentCentury - 1;
            }
        }
        else
        {
            // The current year is in the second half of the 
            // century.
            //
            if (year < 50)
            {
                // Assume the object's year is in the next century.
                //
                century = currentCentury + 1;
            }
            else
            {
                // Assume the object's year is in the same century.
                //
                century = currentCentury;
            }
        }

        // With a current year of 2024, a stored 30 gives 2030 and a stored 75 gives 1975. With a
        // current year of 2070, a stored 10 gives 2110 and a stored 60 gives 2060.
        return century * 100 + year;
    }


    /**
    Determines whether this UTCTime object is equal to the object being tested.

    @param f the UTCTime object to test for equality

    @return true if this object equals the passed UTCTime object, false otherwise.
    */
    public final boolean abstractEqualTo(AbstractData f)
    {
        // The cast throws ClassCastException when f is not a UTCTime.
        return(equalTo((UTCTime) f));
    }


    /**
    Determines whether this UTCTime object is equal to the object being tested.

    @param other the UTCTime object to test for equality

    @return true if this object equals the passed UTCTime object, false otherwise.
    */
    public final boolean equalTo(UTCTime other)
    {
        return(super.doEqualTo(other));
    }


    /**
    Compares this object with another UTCTime.
    <p>
    @exception NullPointerException if <code>other == null</code>.
    */
    public final int compareTo(UTCTime other)
    {
        int result;
        // Comparing with itself gives 0 without calling doCompareTo.
        if (this == other) {
            result = 0;
        }
        else if (other == null) {
            // null is rejected only after the identity check, so a null argument still throws.
            throw new NullPointerException();
        }
        else {
            result = super.doCompareTo(other);
        }
        return(result);
    }


    /**
     *  Compares this object with another UTCTime, using the given reference 
     *  time zone and locale for the conversion of time values.
     *
     *  @param other the other object to be compared.
     *  @param referenceTimeZone the reference time zone used for the comparison.
     *  @param locale the locale used when creating the Calendar object for 
     *          the comparison.
     *
     *  @return a negative integer, zero, or a positive integer, if this UTCTime 
     *          object is less than, equal to, or greater than the other UTCTime. 
     *
     *  @exception NullPointerException if <code>other == null</code>.
     */
    public final int compareTo(UTCTime other, TimeZone referenceTimeZone, Locale locale)
    {
        int result;
        if (this == other) {
            result = 0;
        }
        else if (other == null) {
            throw new NullPointerException();
        }
        else {
            // The given time zone and locale are used only for this comparison. The object itself
            // is not changed.
            result = super.doCompareTo(other, referenceTimeZone, locale);
        }
        return result;
    }


    /**
     *   Visitor pattern implementation.
     *
     *   @param v A visitor whose methods handle a particular class.
     *
     *   @return An object specific to a given visitor implementation.
     */
    public final Object selectPrimitive(AbstractDataVisitor v)
    {
        return(v.getPrimitive(this));
    }


    /**
     *  Obtains a constant reference to the {@link TypeInfo} object
     *  representing the corresponding ASN.1 type.
     */
    public TypeInfo getTypeInfo()
    {
        // getTypeInfo, getStaticTypeInfo and getBuiltinTypeInfo all return the same shared
        // instance.
        return(c_typeinfo);
    }


    /**
     *  For internal use only.
     */
    public static TypeInfo getStaticTypeInfo()
    {
        return(c_typeinfo);
    }


    /**
     *   INTERNAL-use-only-method
     */
    public final TypeInfo getBuiltinTypeInfo()
    {
        return c_typeinfo;
    }
}
