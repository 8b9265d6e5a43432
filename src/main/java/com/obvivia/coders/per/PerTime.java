/*
 * Codes a time value as a length-prefixed character string. On encode, the fields are
 * range-checked when constraints are enabled, formatTime produces the text, and encodeTime writes
 * the length and then the characters. On decode, decodeTime reads them back, parseTime builds the
 * value, and that result is range-checked. Subclasses supply only formatTime and parseTime, and
 * the coder's isAligned setting decides whether a character takes 8 or 7 bits. Field range
 * failures become _bad_time errors, and unparsable text becomes _inval_enc.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;

abstract class PerTime extends PerCoderPrimitive
{

    PerTime()
    {
    }

    /**
     * Returns the bit count from encodeTime. Validation runs before formatting, so an out-of-range
     * field throws before anything is written.
     */
    final int encode(PerCoder coder, AbstractData abstractdata, TypeInfo typeinfo, OutputBitStream outputbitstream)
        throws EncoderException
    {
        AbstractTime time = (AbstractTime)abstractdata;
        int totalLength = 0;
        try {
            if(coder.constraintsEnabled())
                validateTime(time);
            String s = formatTime(time, coder);
            totalLength = encodeTime(coder, s, outputbitstream);
        } catch(BadTimeValueException e) {
            // A bad field is reported as _bad_time, with the message and the original exception
            // passed to wrapException.
            throw EncoderException.wrapException(new EncoderException(ExceptionDescriptor._bad_time, null, e.getMessage()), e);
        } catch(Exception e) {
            throw EncoderException.wrapException(e);
        }
        return totalLength;
    }

    /**
     * Returns the bits written: the determinant, any alignment padding, then count times charlen.
     * Example: 15 characters in aligned mode add 120 bits after the length and padding.
     */
    final int encodeTime(PerCoder coder, String s, OutputBitStream outputbitstream)
        throws EncoderException
    {
        int count = 0;
        int totalLength = 0;
        try {
            count = s.length();
            totalLength = coder.encodeLengthDeterminant(count, outputbitstream);
            // Alignment happens only when there is at least one character, so an empty string
            // costs only its length.
            if(count > 0)
                totalLength += coder.align(outputbitstream);
            // Aligned mode spends a full octet per character, unaligned mode seven bits;
            // decodeTime must choose the same width.
            int charlen = coder.isAligned() ? 8 : 7;
            if(coder.tracingEnabled())
                coder.trace(new PerTracePrimitive(count * charlen, 0, false, false, true));
            if(charlen == 8)
            {
                for(int i = 0; i < count; i++)
                    outputbitstream.write(s.charAt(i));

            } else
            {
                for(int i = 0; i < count; i++)
                    outputbitstream.writeBits(s.charAt(i), 7);

            }
            if(coder.tracingEnabled())
                coder.trace(new PerTraceContents(Debug.debugChars(s, 0, count, coder.traceLimit())));
            totalLength += count * charlen;
        } catch(Exception e) {
            throw EncoderException.wrapException(e);
        }
        return totalLength;
    }

    final AbstractData decode(PerCoder coder, InputBitStream inputbitstream, AbstractData abstractdata, TypeInfo typeinfo)
        throws DecoderException
    {
        AbstractTime time = (AbstractTime)abstractdata;
        AbstractTime retVal = null;
        try {
            String s = decodeTime(coder, inputbitstream);
            // The value checked and returned is the one parseTime gives back, not the object
            // passed in.
            retVal = parseTime(s, time);
            if(coder.constraintsEnabled())
                validateTime(retVal);
        } catch(BadTimeValueException e) {
            throw DecoderException.wrapException(new DecoderException(ExceptionDescriptor._bad_time, null, e.getMessage()), e);
        } catch(BadTimeFormatException e) {
            throw DecoderException.wrapException(new DecoderException(ExceptionDescriptor._inval_enc, null, e.getMessage()), e);
        } catch(Exception e) {
            throw DecoderException.wrapException(e);
        }
        return retVal;
    }

    final String decodeTime(PerCoder coder, InputBitStream inputbitstream)
        throws DecoderException
    {
        StringBuffer buf = null;
        try {
            int length = coder.decodeLengthDeterminant(inputbitstream, -1);
            // A fragmented length is rejected, so a time string must fit in a single length
            // determinant.
            if(coder.moreFragments())
                throw new DecoderException(ExceptionDescriptor._inval_enc, null, "unexpected fragmentation");
            buf = new StringBuffer();
            // The alignment rule here matches encodeTime, which keeps both sides on the same bit
            // position.
            if(length > 0)
                coder.align(inputbitstream);
            int charlen = coder.isAligned() ? 8 : 7;
            if(coder.tracingEnabled())
                coder.trace(new PerTracePrimitive(length * charlen, 0, false, false, true));
            if(charlen == 8)
            {
                for(int i = 0; i < length; i++)
                    buf.append((char)inputbitstream.read());

            } else
            {
                for(int i = 0; i < length; i++)
                    buf.append((char)inputbitstream.readBits(7));

            }
            if(coder.tracingEnabled())
                coder.trace(new PerTraceContents(Debug.debugChars(buf.toString(), 0, length, coder.traceLimit())));
        } catch(Exception e) {
            throw DecoderException.wrapException(e);
        }
        return buf.toString();
    }

    /**
     * Checks each field range on its own, not combinations, so day 31 passes for any month, and
     * second is capped at 59. It returns true or throws, and both callers ignore the return value.
     */
    boolean validateTime(AbstractTime time)
        throws BadTimeValueException
    {
        int i = time.getMonth();
        if(i < 1 || i > 12)
            throw new BadTimeValueException("Month = " + i);
        i = time.getDay();
        if(i < 1 || i > 31)
            throw new BadTimeValueException("Day = " + i);
        i = time.getHour();
        if(i < 0 || i > 23)
            throw new BadTimeValueException("Hour = " + i);
        i = time.getMinute();
        if(i < 0 || i > 59)
            throw new BadTimeValueException("Minute = " + i);
        i = time.getSecond();
        if(i < 0 || i > 59)
            throw new BadTimeValueException("Second = " + i);
        return true;
    }

    /**
     * Writes the text of the value; the coder's compatibility flags may ask for zero seconds to
     * be left out.
     */
    abstract String formatTime(AbstractTime abstracttime, PerCoder coder)
        throws BadTimeValueException;

    /**
     * Turns decoded text into a time value, which decode returns. It throws BadTimeFormatException
     * on text it cannot parse, and decode reports that as _inval_enc.
     */
    abstract AbstractTime parseTime(String s, AbstractTime abstracttime)
        throws BadTimeFormatException;
}
