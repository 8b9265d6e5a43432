package com.obvivia.metadata;

/**
 * Metadata for a time type of X.680 (TIME, DATE, TIME-OF-DAY, DATE-TIME,
 * DURATION, or a TIME with a property settings constraint): the type
 * information, the property settings of its values, and its PER encoding.
 */
public class TimeInfo extends TypeInfo
{
    protected TimeSettings mTimeSettings;
    protected PERTime mPERTime;

    /**
     * Creates the metadata of a time type.
     *
     * @param tags          the tags of the type
     * @param className     the Java class of the type
     * @param asn1Name      the ASN.1 name of the type
     * @param flags         the flag bits of TypeInfo
     * @param constraints   the constraints of the type (for the useful time
     *                      types, their property settings constraint)
     * @param timeSettings  the property settings of the values, or null when
     *                      the type does not fix them
     * @param perTime       the PER encoding of the values, or null when the
     *                      settings do not fix one
     */
    public TimeInfo(Tags tags, QName className, QName asn1Name, int flags,
            Constraints constraints, TimeSettings timeSettings, PERTime perTime)
    {
        super(tags, className, asn1Name, flags, constraints);
        mTimeSettings = timeSettings;
        mPERTime = perTime;
    }

    /**
     * Returns the property settings of the values, or null.
     */
    public TimeSettings getTimeSettings()
    {
        return mTimeSettings;
    }

    /**
     * Returns the PER encoding of the values, or null.
     */
    public PERTime getPERTime()
    {
        return mPERTime;
    }
}
