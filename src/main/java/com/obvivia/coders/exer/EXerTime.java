/*
 * Abstract base for time-valued primitives, which delegate text conversion to subclasses. encode
 * can check the field ranges, formats the value through formatTime, traces the text and writes it
 * as characters. decode reads the text with flag 32, parses it into a time value through
 * parseTime, traces it and can then check the field ranges. A BadTimeValueException maps to the
 * _bad_time error on both paths. A BadTimeFormatException from parsing maps to _inval_enc.
 */
package com.obvivia.coders.exer;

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

/**
 * Class for encoding/decoding time objects
 */
abstract class EXerTime extends EXerPrimitive 
{    
    protected void encode(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerWriter writer)
        throws EncoderException
    {
        try{
            AbstractTime timeVal = (AbstractTime)data;
            
            // Perform constraint validation if specified
            if (coder.constraintsEnabled()) {
                // The check runs before formatting, so out-of-range fields fail with _bad_time
                // before any text is produced.
                validateTime(timeVal);
            }                
            
            String timeString = formatTime(timeVal, coder);   
             
            if (coder.tracingEnabled()) {
                int traceCount = coder.traceLimit();
                String traceString = 
                    Debug.debugChars(timeString, 0, timeString.length(), traceCount);
                coder.trace(new EXerTraceContents(traceString));
            }

            // Every time value is written with the fixed status 0x10000, the same bit EXerString
            // adds for non-UCS strings.
            writer.characters(timeString, 65536);
            
        }
        catch (BadTimeValueException bex) {
            // This handler sits ahead of the general one, so value errors from validateTime or
            // formatTime keep the _bad_time code and their message.
            throw new EncoderException(
                ExceptionDescriptor._bad_time, 
                null,
                bex.getMessage());
        }
        catch(Exception ex) {
            // Any other failure, including writer I/O errors, is wrapped into an EncoderException.
            throw EncoderException.wrapException(ex);
        }
    }
    
    /**
     * Writes the text of the value; the coder's compatibility flags may ask for zero seconds to
     * be left out.
     */
    abstract String formatTime(AbstractTime theTime, EXerCoder coder) 
        throws BadTimeValueException;
    
    abstract AbstractTime parseTime(String timeString, AbstractTime theTime) 
        throws BadTimeFormatException;
    
    /**
     * Fields are checked in the order month, day, hour, minute, second, and the first failure
     * throws. For example, month 13 gives the message "Month = 13". Day is checked only against
     * 1..31, not against the month, and a second of 60 is rejected. The method returns true or
     * throws.
     */
    boolean validateTime(AbstractTime theTime) 
        throws BadTimeValueException
    {    
        // Validate the month.
        int month = theTime.getMonth();
        if (month < 1 || month > 12) {
            throw new BadTimeValueException( "Month = " + month);
        }
        
        // Validate the day.
        int day = theTime.getDay();
        if (day < 1 || day > 31) {
            throw new BadTimeValueException("Day = " + day);
        }
        
        // Validate the hour.
        int hour = theTime.getHour();
        if (hour < 0 || hour > 23) {
            throw new BadTimeValueException("Hour = " + hour);
        }    
        
        // Validate the minute.
        int minute = theTime.getMinute();
        if (minute < 0 || minute > 59) {
            throw new BadTimeValueException("Minute = " + minute);
        }
        
        // Validate the second.
        int second = theTime.getSecond();
        if (second < 0 || second > 59) {
            throw new BadTimeValueException("Second = " + second);
        }        
        
        return true;    
    }
    
    protected AbstractData decode(
        EXerCoder coder,
        AbstractData data,
        TypeInfo typeInfo,
        EXerReader reader)
        throws DecoderException, IOException
    {   
        AbstractTime timeVal = (AbstractTime)data;
        
        try
        {
            String currentString = 
                coder.getString(reader, 32);            

            // parseTime receives the existing object and its result is what decode returns, not
            // the data argument.
            AbstractTime newVal = parseTime(currentString, timeVal);
            // Display debug information if specified
            if (coder.tracingEnabled()) {
                int traceCount = coder.traceLimit();
                String traceString = 
                    Debug.debugChars(currentString, 0, currentString.length(), traceCount);
                coder.trace(new EXerTraceContents(traceString));
            }
            
            // Perform constraint validation if specified
            if (coder.constraintsEnabled()) {
                // Validation runs after tracing, so the raw text appears in the trace even when
                // the value is then rejected.
                validateTime(newVal);
            }
            
            return newVal;
        }
        
        catch (BadTimeValueException bex) {
            throw new DecoderException(
                ExceptionDescriptor._bad_time, 
                null,
                bex.getMessage());
        }
        catch (BadTimeFormatException fex) {
            // Only these two exception types are translated here. DecoderException and IOException
            // propagate as declared.
            throw new DecoderException(
                ExceptionDescriptor._inval_enc, 
                null,
                fex.getMessage());
        }
    }    
}
