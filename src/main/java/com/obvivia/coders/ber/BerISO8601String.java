/*
 * Encodes and decodes ISO8601String contents as single-byte text. Encoding validates first when
 * constraints are enabled, then formats the value and writes it through encodeTime. Decoding reads
 * the characters, stores them unchanged and validates afterwards under the same option. Validation
 * parses the text into a GenericISO8601Value and descends from the interval form to each time
 * point, and from there to the date and time fields. A failed check becomes a
 * BadTimeValueException, which both directions turn into a bad-time error.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.GenericISO8601Value;
import com.obvivia.asn1.ISO8601String;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TimeSettings;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.ISO8601TimeFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The BER encoder/decoder of the ISO8601String type.
 */
public class BerISO8601String extends BerPrimitive
{
    /** The undefined value of the component of ISO8601 time value. */
    public static final int UNDEFINED = Integer.MIN_VALUE;

    /**
     * Encodes the contents of the specified ISO8601String value.
     * @param tc TypeInfo of the ISO8601String type.
     */
    public long encode(BerCoder coder, AbstractData value, TypeInfo tc, OutputStream os) throws EncoderException, IOException
    {
        ISO8601String inValue = (ISO8601String)value;
        try {
            // Validation runs before formatting, so a value that is out of range never reaches the
            // output.
            if(coder.constraintsEnabled())
                validateTime(inValue);
            return encodeTime(coder, formatTime(inValue), os);
        }
        catch(BadTimeValueException e){
            throw new EncoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
        }
    }

    protected long encodeTime(BerCoder coder, String timeStr, OutputStream os) throws EncoderException, IOException
    {
        long elen = 0;
        // Written forwards, the length comes first and the text in order.
        if (!coder.usingDefiniteLength())
            return coder.encodeLength(timeStr.length(), os)
                + coder.writeBytes(timeStr.getBytes(StandardCharsets.ISO_8859_1), timeStr.length(), os);
        // In definite-length mode no length is written here, and the characters go out from last
        // to first, one byte each: "abc" is written as 'c', 'b', 'a'.
        for(int i = timeStr.length() - 1; i >= 0 ; i--) {
            os.write((byte)timeStr.charAt(i));
            elen++;
        }
        // The count covers only the content octets.
        return elen;
    }

    /**
     * Decodes the contents of the specified ISO8601String value.
     * @param tc TypeInfo of the ISO8601String type.
     */
    public AbstractData decode(BerCoder coder, AbstractData value, TypeInfo tc, DecoderInputStream is) throws DecoderException, IOException
    {
        ISO8601String result = (ISO8601String)value;
        try {
            String timeStr = coder.decodeChars(is, true);
            // The text is stored as decoded, so with constraints disabled any string is accepted.
            result = parseTime(timeStr, result);
            if(coder.constraintsEnabled())
                validateTime(result);
            return result;
        } catch(BadTimeValueException e) {
            throw new DecoderException(ExceptionDescriptor._bad_time, null, e.getMessage());
        } catch(com.obvivia.util.BadTimeFormatException e) {
            // Format errors become an invalid-encoding error, separate from the bad-time error
            // used for range failures.
            throw new DecoderException(ExceptionDescriptor._inval_enc, null, e.getMessage());
        }
    }

    /** Check the string value of ISO8601String against ISO8601 Constraints. */
    boolean validateTime(ISO8601String inValue) throws BadTimeValueException {
        String s = inValue.stringValue();
        // A recurrence count that starts with zero, such as "R0", is rejected before parsing,
        // while a bare "R" or "R5" passes this check.
        if(s.length() > 1 && s.charAt(0) == 'R' && s.charAt(1) == '0')
            throw new BadTimeValueException("The number identifying the recurrence digits after 'R' must be 1, 2, 3, etc or empty in the time value " + s);
        GenericISO8601Value sv = null;
        try {
            // Parse failures are rethrown as BadTimeValueException, so callers only have to handle
            // one exception type.
            sv = new GenericISO8601Value(s);
        } catch (BadTimeFormatException e) {
            throw new BadTimeValueException(e.toString());
        }
        TimeSettings ts = sv.getTimeSettings();
        // For intervals, only the points that are actually given are checked. A start/end interval
        // checks both points and also needs matching time properties. Start/duration checks only
        // the start, duration/end checks only the end, and any other interval form gets no field
        // checks.
        if(ts.isBasicInterval() || ts.isBasicRecurrentInterval()) {
            ISO8601TimeInterface t1 = sv.getTime1();
            ISO8601TimeInterface t2 = sv.getTime2();
            if(ts.isIntervalTypeStartEnd()) {
                if(!t1.getTimeSettings().compareInstantSetting(t2.getTimeSettings()))
                    throw new BadTimeValueException("the start and end points of the interval value shall have the same time properties");
                validateDateTime(t1, t1.getTimeSettings());
                validateDateTime(t2, t2.getTimeSettings());
            }
            else if(ts.isIntervalTypeStartDuration())
                validateDateTime(t1, t1.getTimeSettings());
            else if(ts.isIntervalTypeDurationEnd())
                validateDateTime(t2, t2.getTimeSettings());
        } else {
            // A single time point is checked against the settings of the whole value.
            ISO8601TimeInterface t = sv.getTime1();
            validateDateTime(t, ts);
        }
        return true;
    }

    /** Check the string value of ISO8601String against ISO8601 Constraints on the date and time fields. */
    boolean validateDateTime(ISO8601TimeInterface t, TimeSettings ts) throws BadTimeValueException {
        // A date-time needs a date form that names a day: week and weekday, month and day, or day
        // of year. Otherwise the time of day is rejected before any field checks run.
        if(ts.isBasicDateTime()) {
            if(!(ts.isDateYearWeekDay() || ts.isDateYearMonthDay() || ts.isDateYearDay()))
                throw new BadTimeValueException("A time of day component shall be absent because a day is not specified in the date component in the time value");
            validateDate(t);
            validateTimeValue(t);
        } else if(ts.isBasicDate())
            validateDate(t);
        else if(ts.isBasicTime()) {
            validateTimeValue(t);
        }
        return true;
    }

    /** Check the string value of date in ISO8601String against ISO8601 Constraints. */
    boolean validateDate(ISO8601TimeInterface t) throws BadTimeValueException {
        // February is given 29 days, so day 29 passes in any year.
        int[] days = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int m = t.get(2);
        if(m != UNDEFINED && (m < 1 || m > 12))
            throw new BadTimeValueException("The month component shall be between 1 and 12");
        int w = t.get(3);
        if(w != UNDEFINED && (w < 1 || w > 53))
            throw new BadTimeValueException("The week component shall be between 1 and 53");
        int day = t.get(5);
        if(day != UNDEFINED && (day < 1 || day > 366))
            throw new BadTimeValueException("The day of year component shall be between 1 and 366");
        day = t.get(6);
        if(day != UNDEFINED && (day < 1 || day > 7))
            throw new BadTimeValueException("The day of week component shall be between 1 and 7");
        day = t.get(4);
        // The day of the month is checked against that month's entry: month 4 with day 31 fails,
        // because days[3] is 30.
        if(day != UNDEFINED && (day  < 1 || day  > days[m - 1]))
            throw new BadTimeValueException("the day of the month " + m + " shall be between 1 and " + days[m - 1]);
            return true;
    }

    /** Check the string value of time in ISO8601String against ISO8601 Constraints. */
    boolean validateTimeValue(ISO8601TimeInterface t) throws BadTimeValueException {
        int h = t.get(7);
        // Hour 24 is allowed, and it stands for the end of a day.
        if(h != UNDEFINED && (h < 0 || h > 24))
            throw new BadTimeValueException("The hour component of the time value shall be between 00 and 24");
        int m = t.get(8);
        if(m != UNDEFINED) {
            if(m < 0 || m > 59)
                throw new BadTimeValueException("The minute component of the time value  shall be between 00 and 59");
            // At hour 24 any nonzero minute is rejected, so 24:30 fails.
            if(h == 24 && m > 0)
                throw new BadTimeValueException("The minutes in the value representing the end of a calendar day shall contain only zeros");
        }
        int s = t.get(9);
        if(s != UNDEFINED) {
            // Seconds may reach 60.
            if(s < 0 || s > 60)
                throw new BadTimeValueException("The second component of the time value  shall be between 00 and 60");
            if(h == 24 && s > 0)
                throw new BadTimeValueException("The seconds in the value representing the end of a calendar day shall contain only zeros");
        }
        int decimalFraction = t.get(11);
        // UNDEFINED is Integer.MIN_VALUE, so an absent fraction never trips this check.
        if(h == 24 && decimalFraction > 0)
            throw new BadTimeValueException("The decimal fraction in the value representing the end of a calendar day shall contain only zeros");
        int o = t.get(12);
        // The limit of 900 matches the 15 hours in the message when counted in minutes.
        if(o != UNDEFINED && o < -900 || o > 900)
            throw new BadTimeValueException("Time differences from UTC in the range -15 to +15 hours are only supported");
        return true;
    }

    String formatTime(ISO8601String value) throws BadTimeValueException
    {
        return ISO8601TimeFormat.formatISO8601String(value);
    }

    ISO8601String parseTime(String timeStr, ISO8601String result) throws BadTimeFormatException
    {
        // No parsing happens here: the text is stored as given, and malformed text surfaces only
        // when validateTime builds a GenericISO8601Value.
        result.setValue(timeStr);
        return result;
    }

    /**
     * A single shared instance serves every ISO8601String value.
     */
    static BerISO8601String c_primitive = new BerISO8601String();
}
