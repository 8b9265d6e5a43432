/*
 * Shared BER handling for time types: subclasses turn a value into text with formatTime and back
 * with parseTime, while this class writes and reads the text and checks field ranges. Encoding
 * validates before formatting when constraints are enabled, and decoding validates after parsing.
 * In both directions an out-of-range field therefore surfaces as _bad_time, while text that fails
 * to parse is reported as _inval_enc.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

abstract class BerTime extends BerPrimitive {
    public long
        encode(BerCoder coder, AbstractData value,
               TypeInfo root, OutputStream stream)
        throws EncoderException, IOException {

        long len = 0;
        AbstractTime time = (AbstractTime)value;
        String s;
        try {
            if (coder.constraintsEnabled())
                validateTime(time);
            s = formatTime(time, coder);
            len = encodeTime(coder, s, root, stream);
            // Tracing uses the formatted text and runs only after the bytes were written.
            if (coder.tracingEnabled())
                BerDebug.debugString(s, coder);
        } catch(BadTimeValueException bte) {
            throw new EncoderException(ExceptionDescriptor._bad_time, null,
                                    bte.getMessage());
        }
        return len;
    }

    protected long
        encodeTime(BerCoder coder, String timeStr,
                                TypeInfo root, OutputStream stream)
        throws EncoderException, IOException {

        int strSize;
        long len = 0;

        // Written forwards, the length comes first and the text in order.
        if (!coder.usingDefiniteLength())
            return coder.encodeLength(timeStr.length(), stream)
                + coder.writeBytes(timeStr.getBytes(StandardCharsets.ISO_8859_1), timeStr.length(), stream);
        // In definite-length mode the text is written last character first, and only its byte
        // count is returned, without length octets: "0912" goes out as 2, 1, 9, 0. Each char keeps
        // its low 8 bits, which matches the ISO 8859-1 bytes of the other branch for characters up
        // to 0xFF.
        int size = timeStr.length() - 1;
        for (strSize = size; strSize >= 0; strSize--)
            stream.write((byte)timeStr.charAt(strSize));
        len += (size + 1);
        return len;

    }

    /**
     * Writes the text of the value; the coder's compatibility flags may ask for zero seconds to
     * be left out.
     */
    abstract String formatTime(AbstractTime time, BerCoder coder)
            throws BadTimeValueException;

    public AbstractData
            decode(BerCoder coder, AbstractData data,
               TypeInfo root, DecoderInputStream stream)
            throws DecoderException, IOException {

        AbstractTime dst = (AbstractTime)data;
        try {
            String s = coder.decodeChars(stream, true);
            if (coder.tracingEnabled())
                BerDebug.debugString(s, coder);
            // Validation runs on the parsed object, so with constraints disabled a parsed month of
            // 13 is returned as it is.
            dst = parseTime(s, dst);
            if (coder.constraintsEnabled())
                validateTime(dst);
        } catch(BadTimeValueException bte) {
            throw new DecoderException(ExceptionDescriptor._bad_time, null,
                                    bte.getMessage());
        } catch(BadTimeFormatException btf) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null,
                                    btf.getMessage());
        }
        return dst;
    }

    abstract AbstractTime parseTime(String tm, AbstractTime dst)
                                        throws BadTimeFormatException;

    /**
     * Checks each field against a fixed range: month 1 to 12, day 1 to 31, hour 0 to 23, minute
     * and second 0 to 59. It throws at the first field out of range, so a second of 60 is
     * rejected, and it otherwise returns true.
     */
    boolean validateTime(AbstractTime tm)
        throws BadTimeValueException {

        int temp;

        temp = tm.getMonth();
        if (!(temp >= 1 && temp <= 12))
            throw new BadTimeValueException("Month = " + temp);

        temp = tm.getDay();
        if (!(temp >= 1 && temp <= 31))
            throw new BadTimeValueException("Day = " + temp);

        temp = tm.getHour();
        if (!(temp >= 0 && temp <= 23))
            throw new BadTimeValueException("Hour = " + temp);

        temp = tm.getMinute();
        if (!(temp >= 0 && temp <= 59))
            throw new BadTimeValueException("Minute = " + temp);

        temp = tm.getSecond();
        if (!(temp >= 0 && temp <= 59))
            throw new BadTimeValueException("Second = " + temp);
        return true;
    }
}
