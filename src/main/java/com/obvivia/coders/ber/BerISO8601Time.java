/*
 * Encodes and decodes ISO 8601 time values as BER character contents. On encoding, the value is
 * range-checked only when the coder has constraints enabled, then formatted to a string and
 * written by encodeTime. On decoding, the contents are read as characters and parsed by a routine
 * chosen from the first tag of the value's built-in type, then range-checked when constraints are
 * enabled. Time errors from these steps are rethrown as coder exceptions with a bad-time or
 * invalid-encoding descriptor, and one shared instance is kept in c_primitive.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractISO8601Time;
import com.obvivia.asn1.ISO8601Time;
import com.obvivia.asn1.ISO8601TimeInterface;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.Tags;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.ISO8601TimeFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The ISO8601Time class is used to encode and decode AbstractTime values
 *  as specified by the ISO8601 standard.
 */
public class BerISO8601Time extends BerPrimitive
{
//----------------------------------------------------------------------
// STATIC VARIABLES
//----------------------------------------------------------------------
    static BerISO8601Time c_primitive = new BerISO8601Time();

//----------------------------------------------------------------------
// METHODS
//----------------------------------------------------------------------
    final boolean validateTime(AbstractISO8601Time t)
        throws BadTimeValueException
    {
        short sub;
        int val;
        // Both validateTime and parseTime choose their behaviour from the first tag of the
        // built-in type. Without type information the subtype is taken as 0, which here means
        // every component is range-checked.
        TypeInfo bti = (t == null) ? null : t.getBuiltinTypeInfo();
        if (bti != null)
        {
            Tags tags = bti.getTags();
            sub = tags.getTag(0);
        }
        else
        {
            sub = 0;
        }

        // 34 is the DURATION subtype, which is not range-checked here
        if (sub != 34)
        {
            // Check the date and time components of the AbstractTime value.

            val = t.get(1); // year
            // A value of Integer.MIN_VALUE from get is not range-checked and passes without error.
            // The same test guards each of the six components below.
            if (val == Integer.MIN_VALUE)
                ;
            else if ((val < 1582) || (val > 9999))
            {
                // Bounds are inclusive: a year of 1582 or 9999 passes, while 1581 or 10000 throws.
                String errmsg = "The year component of the time value shall " +
                "be between 1582 and 9999";
                throw new BadTimeValueException (errmsg);
            }

            val = t.get(2); // month
            if (val == Integer.MIN_VALUE)
                ;
            else if (val < 1 || val > 12)
            {
                String errmsg = "The month component of the time value " +
                "shall be between 01 and 12";
                throw new BadTimeValueException (errmsg);
            }

            val = t.get(4); // day
            if (val == Integer.MIN_VALUE)
                ;
            else if (val < 1 || val > 31)
            {
                String errmsg = "The day component of the time value shall be between 01 and 31";
                throw new BadTimeValueException(errmsg);
            }

            val = t.get(7); // hour
            if (val == Integer.MIN_VALUE)
                ;
            else if ((val < 0) || (val > 24))
            {
                // The hour range is 0 to 24 inclusive, so 24 is accepted here.
                String errmsg = "The hour component of the time value shall be between 00 and 24";
                throw new BadTimeValueException(errmsg);
            }

            val = t.get(8); // minute
            if (val == Integer.MIN_VALUE)
                ;
            else if ((val < 0) || (val > 59))
            {
                String errmsg = "The minute component of the time value shall be between 00 and 59";
                throw new BadTimeValueException(errmsg);
            }

            val = t.get(9); // second
            if (val == Integer.MIN_VALUE)
                ;
            else if ((val < 0) || (val > 60))
            {
                // Seconds range from 0 to 60 inclusive, so 60 is accepted.
                String errmsg = "The second component of the time value shall be between 00 and 60";
                throw new BadTimeValueException(errmsg);
            }
        }
        // Only a passing value reaches here, because failures leave by BadTimeValueException.
        // Callers in this class ignore the returned value.
        return true;
    }

//----------------------------------------------------------------------
// Obtain a string representation of this time-related data.
//----------------------------------------------------------------------
    final String formatTime(AbstractISO8601Time t)
        throws BadTimeValueException
    {
        // The string produced here becomes the encoded contents in encode.
        return ISO8601TimeFormat.formatAbstractISO8601Time (t, true);
    }

//----------------------------------------------------------------------
// Parse the specified string to convert the string to a time value.
//----------------------------------------------------------------------
    protected ISO8601TimeInterface parseTime(String s, AbstractISO8601Time t)
        throws BadTimeFormatException, DecoderException
    {
        short sub;
        TypeInfo bti = (t == null) ? null : t.getBuiltinTypeInfo();
        if (bti != null)
        {
            Tags tags = bti.getTags();
            sub = tags.getTag(0);
        }
        else
        {
            sub = 0;
        }

        // The subtype selects the parser, so a first tag of 31 parses a DATE string. A tag of 0,
        // or any tag not listed, falls to default and throws a tag-mismatch DecoderException
        // naming the formatted tag.
        switch(sub)
        {
        case 14: // TIME
            // Only the TIME case casts t to ISO8601Time, so t must be of that class when its first
            // tag is 14.
            return ISO8601TimeFormat.parseISO8601Time(s, (ISO8601Time)t);
        case 31: // DATE
            return ISO8601TimeFormat.parseISO8601Date(s, t, true);
        case 32: // TIME-OF-DAY
            return ISO8601TimeFormat.parseISO8601TimeOfDay(s, t, true);
        case 33: // DATE-TIME
            return ISO8601TimeFormat.parseISO8601DateTime(s, t, true);
        case 34: // DURATION
            return ISO8601TimeFormat.parseISO8601Duration(s, t, true);
        default:
            throw new DecoderException (ExceptionDescriptor._tag_mismatch,
                                        s, BerCoder.formatTag(sub));
        }
    }

//----------------------------------------------------------------------
    /**
     *  This method encodes an ISO8601Time object as its string
     *  representation using the specified coder.
     */
    public long encode (BerCoder coder, AbstractData jData, TypeInfo type,
                        OutputStream ostrm)
        throws EncoderException, IOException
    {
        AbstractISO8601Time t = (AbstractISO8601Time)jData;
        long num_bytes = 0;

        String val = null;
        try
        {
            // Range checking runs only when the coder enables constraints. Formatting runs
            // regardless and may itself throw BadTimeValueException.
            if (coder.constraintsEnabled())
                validateTime(t);
            val = formatTime(t);
            num_bytes = encodeTime(coder, val, type, ostrm);
        }
        catch (BadTimeValueException e)
        {
            // Failures from both validation and formatting arrive here and are rethrown with the
            // _bad_time descriptor and the original message.
            throw new EncoderException
                (ExceptionDescriptor._bad_time, null, e.getMessage());
        }
        return num_bytes;
    }

//----------------------------------------------------------------------
    protected long encodeTime(BerCoder coder, String val, TypeInfo type,
                              OutputStream ostrm)
        throws EncoderException, IOException
    {
        int num_bytes = 0;
        int i;
        int b;
        // The forward path below depends on ISO-8859-1 giving one byte per char, so val.length()
        // also equals the byte count passed to writeBytes.
        int len = val.length();
        // Written forwards, the length comes first and the text in order.
        if (!coder.usingDefiniteLength())
            return coder.encodeLength(val.length(), ostrm)
                + coder.writeBytes(val.getBytes(StandardCharsets.ISO_8859_1), val.length(), ostrm);

        // In definite-length mode the characters are written last to first, one byte per char,
        // with no length. For a 5-character string the 5th char is written first and 5 is
        // returned.
        for (i = len-1; i >= 0; i--)
        {
            b = (int)val.charAt(i);
            ostrm.write((byte)b);
            ++num_bytes;
        }
        return num_bytes;
    }

//----------------------------------------------------------------------
    /**
     *  This method takes a byte stream representation of an ISO8601Time object instance
     *  and converts it into the object using the specified coder.
     */
    public AbstractData decode (BerCoder coder, AbstractData jData,
                                TypeInfo type, DecoderInputStream istrm)
        throws DecoderException, IOException
    {
        AbstractISO8601Time t = (AbstractISO8601Time)jData;
        try
        {
            // Reads the contents octets as the string to be parsed.
            String str = coder.decodeChars (istrm, true);
            // parseTime may return a different object than the one passed in. The result therefore
            // replaces t and is what decode returns.
            t = (AbstractISO8601Time)parseTime(str, t);

            // Validation runs after parsing, so it checks the components that parsing just set.
            if (coder.constraintsEnabled())
                validateTime(t);
        }
        catch (BadTimeValueException e)
        {
            throw new DecoderException
                (ExceptionDescriptor._bad_time, null, e.getMessage());
        }
        catch (BadTimeFormatException e)
        {
            // A string that does not parse is reported as an invalid encoding rather than a bad
            // time. A DecoderException from parseTime's tag check passes through unchanged.
            throw new DecoderException
                (ExceptionDescriptor._inval_enc, null, e.getMessage());
        }
        return t;
    }
}
