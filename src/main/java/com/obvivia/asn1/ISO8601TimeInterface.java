package com.obvivia.asn1;

import com.obvivia.metadata.TimeSettings;

/**
 * The component access shared by the ISO 8601 time classes (DATE, TIME-OF-DAY,
 * DATE-TIME, DURATION and TIME).
 * <p>
 * Components are addressed by number: 1 year (of a duration: years), 2 month,
 * 3 week, 4 day of the month (of a duration: days), 5 day of the year, 6 day of
 * the week, 7 hour, 8 minute, 9 second, 10 number of digits of the fraction,
 * 11 value of the fraction, 12 difference from UTC in minutes, 13 UTC flag,
 * 14 century, 15 number of digits of the year (or of the century).
 * Integer.MIN_VALUE marks a component that is not set. A class that does not
 * hold a component answers Integer.MIN_VALUE for it and ignores a set of it.
 */
public interface ISO8601TimeInterface
{
    /**
     * Returns the value of a component.
     *
     * @param field the number of the component
     * @return its value, or Integer.MIN_VALUE if it is not set
     */
    int get(int field);

    /**
     * Sets the value of a component; Integer.MIN_VALUE clears it.
     *
     * @param field the number of the component
     * @param value the new value
     */
    void set(int field, int value);

    /**
     * Clears every component.
     */
    void clear();

    /**
     * Returns the property settings (X.680 clause 38) of the value.
     */
    TimeSettings getTimeSettings();

    /**
     * Marks the value as a duration, where the class can hold both kinds.
     */
    void setDuration(boolean isDuration);
}
