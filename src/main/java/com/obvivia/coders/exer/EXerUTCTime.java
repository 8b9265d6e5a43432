package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.UTCTime;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

/**
 * XER codec for ASN.1 UtcTime values.
 *
 */

final class EXerUTCTime extends EXerTime {

    /**
     * Returns a constant instance of this Coder.
     *
     * @return A <code>EXerPrimitive</code> object.
     *
     */
    static EXerPrimitive getInstance()
    {
        // Every caller shares the one stateless instance created when the class is loaded.
        return c_primitive;
    }


    /**
     * Returns the value as a UTCTime string.
     *
     * @param time
     *        An <code>AbstractTime</code> object.
     *
     * @return A string including the formatted time value.
     *
     */
    final String formatTime(AbstractTime time, EXerCoder coder)
            throws BadTimeValueException
    {
        // The cast needs a UTCTime; any other AbstractTime fails here, and EXerTime.encode wraps
        // that failure as an EncoderException. Compatibility flag 4: UTCTime values without zero
        // seconds.
        return ASN1TimeFormat.formatUTCTime((UTCTime)time, coder.compatibilityEnabled(4));
    }

    /**
     *
     * Parses the text for an UTC Time field.
     *
     * @param buf
     *        A string that matches the XER specification.
     *
     * @param time
     *        The object to fill.
     *
     * @return An <code>UTCTime</code> object to fill.
     *
     * @throws BadTimeFormatException
     *         When the text is not in XER format.
     *
     */
    final AbstractTime parseTime(String buf, AbstractTime time)
            throws BadTimeFormatException
    {
        // A value that is not a UTCTime fails with ClassCastException, which EXerTime.decode does
        // not catch.
        return ASN1TimeFormat.parseUTCTime(buf, (UTCTime)time);
    }

    /**
     * Constant instance of EXerUTCTime
     */
    static EXerPrimitive c_primitive = new EXerUTCTime();
}
