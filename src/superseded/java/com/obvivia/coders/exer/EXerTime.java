package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

/**
 * Converter for ASN.1  time types
 *
 */
abstract class EXerTime extends EXerPrimitive {

    /**
     * Encodes a time value as text.
     *
     * @param es
     *        The <code>EXerCoder</code> in use.
     *
     * @param value
     *        An object, which is an ASN.1 time instance containing
     *        the time value to encode.
     *
     * @param prop
     *        A <code>TypeInfo</code> object.
     *
     * @param ps
     *        The stream to write to.
     *
     */
    protected void encode(EXerCoder es, AbstractData value, TypeInfo prop,
            EXerWriter ps)
            throws EncoderException
    {
        // A BadTimeValueException is caught first so field-range failures keep the _bad_time code;
        // any other failure, including a value that is not an AbstractTime, is wrapped
        // generically.
        try {
            AbstractTime time = (AbstractTime) value;
            // Range checks run only when constraints are enabled; otherwise out-of-range fields
            // are formatted as they stand.
            if (es.constraintsEnabled()) {
                validateTime(time);
            }
            ps.characters(formatTime(time), 65536);
        }
        catch (BadTimeValueException e) {
            // The message names the first field found out of range, for example "Hour = 24".
            throw new EncoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
        }
        catch (Exception e) {
            throw EncoderException.wrapException(e);
        }
    }


    /**
     * Encodes the time type as encoded text.
     *
     * @param time
     *            The value to encode.
     *
     * @return A string including the formatted time value.
     *
     */
    abstract String formatTime(AbstractTime time)
            throws BadTimeValueException;

    /**
     *
     * Parses the text of a time field.
     *
     * @param buf
     *        A string that matches the XER specification.
     *
     * @param time
     *        The object to fill.
     *
     * @return An <code>AbstractTime</code> object to fill.
     *
     * @throws BadTimeFormatException
     *         When the text is not in XER format.
     *
     */
    abstract AbstractTime parseTime(String buf, AbstractTime time)
            throws BadTimeFormatException;

    /**
     * Checks the validity of a date.
     *
     * A date is valid if the month is between 1 and 12; the day is
     * between 1 and 31; the hour is between 0 and 23; the minute
     * is between 0 and 59; the second is between 0 and 59.
     *
     * @throws BadTimeValueException
     *            When any of the fields are out of range.
     *
     * @return Always <code>true</code>.  If the date is invalid,
     *            an exception will be thrown instead.
     */
    boolean validateTime(AbstractTime time) throws BadTimeValueException
    {
        // Fields are checked in the order month, day, hour, minute, second, and only the first
        // failure is reported. Each field is checked on its own: month 2 with day 31 passes,
        // second 60 fails, and the year is never checked.
        int value = time.getMonth();
        if (value < 1 || value > 12) {
            throw new BadTimeValueException("Month = "+value);
        }
        value = time.getDay();
        if (value < 1 || value > 31) {
            throw new BadTimeValueException("Day = "+value);
        }
        value = time.getHour();
        if (value < 0 || value > 23) {
            throw new BadTimeValueException("Hour = "+value);
        }
        value = time.getMinute();
        if (value < 0 || value > 59) {
            throw new BadTimeValueException("Minute = "+value);
        }
        value = time.getSecond();
        if (value < 0 || value > 59) {
            throw new BadTimeValueException("Second = "+value);
        }
        return true;
    }

    /**
     * Parses a time value.
     *
     * @param es
     *        The <code>EXerCoder</code> in use.
     *
     * @param value
     *        An <code>AbstractTime</code> object to fill.
     *
     * @param prop
     *        A <code>TypeInfo</code> object.
     *
     * @param ps
     *        The stream to read from.
     *
     * @return An <code>AbstractTime</code> object.
     *
     * @throws IOException
     *          On a low-level error.
     *
     * @throws DecoderException
     *        When the text is not in XER format.
     *
    */
    protected AbstractData decode(EXerCoder es, AbstractData value,
            TypeInfo prop, EXerReader ps)
            throws DecoderException, IOException
    {
        // The cast is outside the try, so a value that is not an AbstractTime raises
        // ClassCastException rather than a DecoderException.
        AbstractTime time = (AbstractTime) value;
        try {
            // The object returned by parseTime is the one validated and returned, not necessarily
            // the one passed in.
            time = parseTime(es.getString(ps, 32), time);
            if (es.constraintsEnabled()) {
                validateTime(time);
            }
        }
        catch (BadTimeValueException e) {
            // Well-formed text with out-of-range fields is reported as _bad_time; text that cannot
            // be parsed is reported as _inval_enc below.
            throw new DecoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
        }
        catch (BadTimeFormatException e) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null, e.getMessage());
        }
        return time;
    }
}
