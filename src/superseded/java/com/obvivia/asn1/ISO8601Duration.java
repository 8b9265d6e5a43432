/*
 * Holds an ISO 8601 duration as separate integer components (years, months, weeks, days, hours,
 * minutes, seconds) plus an optional fractional part, each marked unset by Integer.MIN_VALUE or
 * null. Values are filled by parsing a string, by the constructors, by the named setters, or
 * through get/set with numeric field codes. equalTo and clone cover every component, and clone
 * gives the copy its own fractional part. All instances share one static TimeInfo carrying tag 34
 * and the builtin name DURATION, which the type-info getters and getTimeSettings return.
 */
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

public class ISO8601Duration extends AbstractISO8601Time {
    /**
     * Integer.MIN_VALUE marks a component as absent; get, set, clear and equalTo all depend on
     * this marker.
     */
    protected int mYears = Integer.MIN_VALUE;
    protected int mMonths = Integer.MIN_VALUE;
    protected int mWeeks = Integer.MIN_VALUE;
    protected int mDays = Integer.MIN_VALUE;
    
    protected int mHours = Integer.MIN_VALUE;
    protected int mMinutes = Integer.MIN_VALUE;
    protected int mSeconds = Integer.MIN_VALUE;
    /**
     * null means the duration has no fractional part.
     */
    protected Fractional_part mFractional_part = null;

    /**
     * Parsing is delegated to ISO8601TimeFormat, which is handed this object; a malformed string
     * raises BadTimeFormatException.
     */
    public ISO8601Duration(String value) throws BadTimeFormatException {
        setValue(value);
    }

    /**
     * Weeks stay unset in this form; a null fractional part leaves the fraction absent.
     */
    public ISO8601Duration(int years, int months, int days,
                           int hours, int minutes, int seconds,
                           Fractional_part fractional_part)
    {
        setYears(years);
        setMonths(months);
        setDays(days);
        setHours(hours);
        setMinutes(minutes);        
        setSeconds(seconds);        
        setFractional_part(fractional_part);
    }

    /**
     * Only weeks and the fraction are set; every other component stays unset.
     */
    public ISO8601Duration(int weeks, Fractional_part fractional_part)
    {
        setWeeks(weeks);
        setFractional_part(fractional_part);
    }

    public ISO8601Duration() {
    }

    /**
     * Parses into this same object, so components the string does not set keep their current
     * values unless clear() was called first.
     */
    public void setValue(String value) throws BadTimeFormatException {
        ISO8601TimeFormat.parseISO8601Duration(value, this);
    }


    public final int getYears() {
        return mYears;
    }

    public final int getMonths() {
        return mMonths;
    }

    public final int getWeeks() {
        return mWeeks;
    }

    public final int getDays() {
        return mDays;
    }

    public final int getHours() {
        return mHours;
    }

    public final int getMinutes() {
        return mMinutes;
    }

    public final int getSeconds() {
        return mSeconds;
    }

    public final Fractional_part getFractional_part() {
        return mFractional_part;
    }


    /**
     * The setters store the value without any range check; passing Integer.MIN_VALUE marks the
     * component as absent.
     */
    public final void setYears(int years) {
        mYears = years;
    }

    public final void setMonths(int months) {
        mMonths = months;
    }

    public final void setWeeks(int weeks) {
        mWeeks = weeks;
    }

    public final void setDays(int days) {
        mDays = days;
    }

    public final void setHours(int hours) {
        mHours = hours;
    }

    public final void setMinutes(int minutes) {
        mMinutes = minutes;
    }

    public final void setSeconds(int seconds) {
        mSeconds = seconds;
    }

    public final void setFractional_part(Fractional_part fp) {
        mFractional_part = fp;
    }

    // field codes: 1 years, 2 months, 3 weeks, 4 days, 7 hours, 8 minutes,
    // 9 seconds, 10 fraction digits, 11 fraction value
    public int get(int field) {
        // Codes 5 and 6 and any unknown code fall to the default and return the absent marker.
        switch (field) {
        case 1:
            return getYears();
        case 2:
            return getMonths();
        case 3:
            return getWeeks();
        case 4:
            return getDays();
        case 7:
            return getHours();
        case 8:
            return getMinutes();
        case 9:
            return getSeconds();
        case 10:
            // When there is no fractional part, codes 10 and 11 return Integer.MIN_VALUE, the same
            // as an unset component.
            return mFractional_part!=null ? mFractional_part.getDigits() : Integer.MIN_VALUE;
        case 11:
            return mFractional_part!=null ? mFractional_part.getValue() : Integer.MIN_VALUE;
        default:
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Unknown codes are ignored. Codes 1 to 9 store the value as is, so Integer.MIN_VALUE clears
     * them.
     */
    public void set(int field, int value) {
        switch (field) {
        case 1:
            setYears(value);
            break;
        case 2:
            setMonths(value);
            break;
        case 3:
            setWeeks(value);
            break;
        case 4:
            setDays(value);
            break;

        case 7:
            setHours(value);
            break;
        case 8:
            setMinutes(value);
            break;
        case 9:
            setSeconds(value);
            break;
        case 10:
            // For the fraction, Integer.MIN_VALUE is ignored, so an absent fractional part is not
            // created empty; otherwise one is created on the first digits or value set.
            if (value != Integer.MIN_VALUE) {
                if (mFractional_part == null) 
                    mFractional_part = new Fractional_part();
                mFractional_part.setDigits(value);
            }
            break;
        case 11:
            if (value != Integer.MIN_VALUE) {
                if (mFractional_part == null) 
                    mFractional_part = new Fractional_part();
                mFractional_part.setValue(value);
            }
            break;
        }
    }

    /**
     * Returns every component to the absent marker and drops the fraction.
     */
    public void clear() {
        mYears = Integer.MIN_VALUE;
        mMonths = Integer.MIN_VALUE;
        mWeeks = Integer.MIN_VALUE;
        mDays = Integer.MIN_VALUE;
        mHours = Integer.MIN_VALUE;
        mMinutes = Integer.MIN_VALUE;
        mSeconds = Integer.MIN_VALUE;
        mFractional_part = null;
    }
    /**
     * Settings come from the shared static type info, so they are the same for all instances.
     */
    public TimeSettings getTimeSettings() {
        return c_typeinfo.getTimeSettings();
    }
    /**
     * Casts the argument to ISO8601Duration before comparing.
     */
    public final boolean abstractEqualTo (AbstractData data)
    {
        return equalTo ((ISO8601Duration) data);
    }
    /**
     * Components are compared as stored, so unset matches only unset; P1D and PT24H differ, for
     * example. A missing fraction equals only another missing fraction.
     */
    public final boolean equalTo (ISO8601Duration data)
    {
        return (this == data) || ((data != null) &&
                (mYears == data.mYears) &&
                (mMonths == data.mMonths) &&
                (mWeeks == data.mWeeks) &&
                (mDays == data.mDays) &&
                (mHours == data.mHours) &&
                (mMinutes == data.mMinutes) &&
                (mSeconds == data.mSeconds) &&
                ((mFractional_part == null) ?
                 (data.mFractional_part == null) : mFractional_part.equalTo(data.mFractional_part)));
    }
    public boolean isDuration() {
        return true;
    }

    /**
     * The fractional part is mutable, so the copy gets its own instance; otherwise changing one
     * would change the other.
     */
    public Object clone() {
        ISO8601Duration dup = (ISO8601Duration)super.clone();
        dup.mYears          = this.mYears;
        dup.mMonths         = this.mMonths;
        dup.mWeeks          = this.mWeeks;
        dup.mDays           = this.mDays;
        dup.mHours          = this.mHours;
        dup.mMinutes        = this.mMinutes;
        dup.mSeconds        = this.mSeconds;
        if (mFractional_part != null) {
            dup.mFractional_part = new Fractional_part(mFractional_part.getValue(), mFractional_part.getDigits());
        }
        return dup;
    }

    /**
     * A fraction kept as a digit count and an integer value, both Integer.MIN_VALUE until set.
     */
    public static class Fractional_part {
        private int   mDigits = Integer.MIN_VALUE;
        private int   mValue = Integer.MIN_VALUE;
        public Fractional_part() {
        }
        /**
         * The value comes first and the digit count second, the reverse of the order of the
         * fields.
         */
        public Fractional_part(int value, int precision) {
            setDigits(precision);
            setValue(value);
        }

        public final int getDigits() {
            return mDigits;
        }
        public final int getValue() {
            return mValue;
        }
        public final void setDigits(int digits) {
            mDigits = digits;
        }
        public final void setValue(int value) {
            mValue = value;
        }
        public final boolean equalTo (Fractional_part data)
        {
            return (this == data) || ((data != null) &&
                    (mDigits == data.mDigits) &&
                    (mValue == data.mValue));
        }
    }



    /**
     * One shared metadata object with tag 34 and the builtin name DURATION; all three type-info
     * getters return it.
     */
    private static final TimeInfo c_typeinfo =
        new TimeInfo(new Tags(new short[]{34}), new QName("com.obvivia.asn1", "ISO8601Duration"), new QName("builtin", "DURATION"), 0,
                     new PropertySettingsConstraint(new TimeSettings(2097160, 0, 0, 0)),
                     new TimeSettings(2097160, 0, 0, 0),
                     new PERTime(37, 0, 0));

    /**
     * Visitor dispatch: the visitor's getPrimitive overload for this type is chosen at compile
     * time.
     */
    public final Object selectPrimitive(AbstractDataVisitor visitor) {
        return visitor.getPrimitive(this);
    }

    public TypeInfo getTypeInfo() {
        return c_typeinfo;
    }

    public static TypeInfo getStaticTypeInfo() {
        return c_typeinfo;
    }

    public final TypeInfo getBuiltinTypeInfo() {
        return c_typeinfo;
    }
}
