/*
 * Base for XER time types: subclasses supply formatTime and parseTime, and this class handles
 * tracing, range checks and error mapping. Encoding validates when constraints are on, formats the
 * value and writes it as single bytes. Decoding reads text with decodeString8, parses it into a
 * time, then validates it. Range failures become _bad_time, and text that does not parse becomes
 * _inval_enc.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * XER Time.
 */
abstract  class XerTime extends XerPrimitive {

    /* (non-Javadoc)
     * @see com.obvivia.coders.xer.XerPrimitive#encode(com.obvivia.coders.xer.XerCoder, com.obvivia.asn1.AbstractData, com.obvivia.metadata.TypeInfo, com.obvivia.coders.xer.XerWriter)
     */
    public void encode(XerCoder coder, AbstractData value, TypeInfo info, XerWriter instream)
                                  throws EncoderException, IOException {
        AbstractTime time = (AbstractTime)value;

        try {
            // With constraints off, values are formatted as they are, without range checks.
            if (coder.constraintsEnabled()) {
                validateTime(time);
            }
            // Validation runs before formatting, so an out-of-range value is rejected before any
            // byte is written.
            encodeTime(coder, formatTime(time, coder), instream);
        }
        catch (BadTimeValueException btve) {
            throw new EncoderException(ExceptionDescriptor._bad_time, null, btve.getMessage());
        }
    }


    final void encodeTime(XerCoder coder, String timeString, OutputStream outstream)
            throws EncoderException, IOException {
        int size = timeString.length();
        if (coder.tracingEnabled())
        {
            int traceLimit = coder.getTraceLimit();
            coder.trace(new XerTraceContents(Debug.debugChars(timeString, 0, size, traceLimit)));                    
        }

        for (int i=0; i<size; i++)
        {
            // Each char is narrowed to its low 8 bits, which is exact only for chars up to 0xFF.
            outstream.write((byte)timeString.charAt(i));
        }
    }

    public AbstractData decode(XerCoder coder, AbstractData value, TypeInfo info, XerReader reader)
                                        throws DecoderException, IOException {
        AbstractTime time = (AbstractTime)value;

        try {
            String temp = coder.decodeString8(reader);            
            // The time returned by parseTime, not the one passed in, is what this method returns.
            time = parseTime(temp, time);

            // Tracing follows parsing, so text that fails to parse is not traced here.
            if (coder.tracingEnabled())
            {
                int traceLimit = coder.getTraceLimit();
                coder.trace(new XerTraceContents(Debug.debugChars(temp, 0, temp.length(), traceLimit)));                    
            }

            if (coder.constraintsEnabled()) {
                validateTime(time);
            }

            return time;
        }
        catch (BadTimeValueException btve) {
            // Both exception kinds become a DecoderException with the original message attached.
            throw new DecoderException(ExceptionDescriptor._bad_time, null, btve.getMessage());
        }
        catch (BadTimeFormatException btfe) {
            throw new DecoderException(ExceptionDescriptor._inval_enc, null, btfe.getMessage());
        }
    }


    /**
     * Throws exception if value is out of range.
     *
     * @param time
     */
    boolean validateTime(AbstractTime time) throws BadTimeValueException {
        // Each field is range-checked on its own, so February 31 passes while a seconds value of
        // 60 fails with "Second = 60". The method never returns false; a bad value throws instead.
        int     value;

        /* Month and day are only range-checked, not against each other */
        if (((value = time.getMonth()) < 1)  || (value > 12)) {
           throw new BadTimeValueException("Month = " + value);
        }
        if (((value = time.getDay())   < 1)  || (value > 31)) {
           throw new BadTimeValueException("Day = " + value);
        }
        if (((value = time.getHour())  < 0)  || (value > 23)) {
           throw new BadTimeValueException("Hour = " + value);
        }
        if (((value = time.getMinute()) < 0) || (value > 59)) {
           throw new BadTimeValueException("Minute = " + value);
        }
        if (((value = time.getSecond()) < 0) || (value > 59)) {
           throw new BadTimeValueException("Second = " + value);
        }

        return true;
    }
    
    /**
     * Writes the text of the value; the coder's compatibility flags may ask for zero seconds to
     * be left out.
     */
    abstract String formatTime(AbstractTime time, XerCoder coder) throws BadTimeValueException;
    
    abstract AbstractTime parseTime(String value, AbstractTime time) throws com.obvivia.util.BadTimeFormatException;
}
