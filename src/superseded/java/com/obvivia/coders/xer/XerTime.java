package com.obvivia.coders.xer;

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

/** 
 *   XerTime - abstract superclass for time values in XER encoding.
 *
 *
 **/
abstract class XerTime extends XerPrimitive
{ 
    /** 
     *  Signals the encoding of a Time value.
     * 
     *  @param coder the coder
     *  @param data the data
     *  @param info the type information
     *  @param sink the output stream to which to encode the value
     *  @exception com.obvivia.coders.EncoderException on encoding errors
     *  @exception java.io.IOException on I/O errors 
     **/ 
    public void encode(XerCoder coder, AbstractData data, TypeInfo info, XerWriter sink)
	throws EncoderException, IOException
    {
	// Cast fails with ClassCastException if data is not an AbstractTime; the subclass narrows it
	// further in formatTime.
	AbstractTime value = (AbstractTime)data;

	try
	{
	    // Range checks run before formatting, so an out-of-range field is reported as _bad_time,
	    // not as a formatting failure.
	    if (coder.constraintsEnabled())
		validateTime(value);
	    encodeTime(coder, formatTime(value), sink);
	}
	catch (BadTimeValueException ex) 
	{
	    throw new EncoderException(ExceptionDescriptor._bad_time, null, ex.getMessage());
	}
	 
    }

    /** 
     *  Signals the decoding of a Time value.
     * 
     *  @param coder the coder
     *  @param data an optional buffer for the decoded value
     *  @param info the type information
     *  @param source the input stream containing the encoded value
     *  @exception com.obvivia.coders.DecoderException on decoding errors
     *  @exception java.io.IOException on I/O errors 
     **/ 
    public AbstractData decode(XerCoder coder, AbstractData data, TypeInfo info, XerReader source)
	throws DecoderException, IOException
    {
	AbstractTime v = (AbstractTime)data;

	try
	{
	    // parseTime may fill in and return dflt, or a new object, so v is reassigned rather than
	    // assumed to be the buffer passed in.
	    v = parseTime(coder.decodeString8(source), v);

	    // Validation follows parsing because the fields exist only once the text has been parsed.
	    if (coder.constraintsEnabled())
		validateTime(v);
	}
	catch (BadTimeValueException ex) 
	{
		throw new DecoderException(ExceptionDescriptor._bad_time, null, ex.getMessage());
	}
	catch (BadTimeFormatException ex) 
	{
		// Text that cannot be parsed is an invalid encoding; text that parses to impossible fields
		// is a bad time (see above).
		throw new DecoderException(ExceptionDescriptor._inval_enc, null, ex.getMessage());
	}

	return v;
    }

    /**
     * Each char is narrowed to its low 8 bits with no UTF-8 step, so formatTime must yield
     * single-byte characters.
     */
    final void encodeTime(XerCoder coder, String s, OutputStream sink)
	throws EncoderException, IOException 
    {
	char c;
	int len = s.length();

	for (int i=0; i< len; i++)
	{
	    c = s.charAt(i);
	    sink.write((byte)c);	
	}
    }

    /**
     * Day is checked only against 1..31, not against the length of the month; second must be
     * 0..59.
     */
    boolean validateTime(AbstractTime data) 
	throws BadTimeValueException 
    {
	int i;

	// month
	if ((i = data.getMonth()) < 1 || i > 12)
	    throw new BadTimeValueException("Month = " + i);
	// day
	if ((i = data.getDay()) < 1 || i > 31)
	    throw new BadTimeValueException("Day = " + i);
	// hour
	if ((i = data.getHour()) < 0 || i > 23)
	    throw new BadTimeValueException("Hour = " + i);
	// minute
	if ((i = data.getMinute()) < 0 || i > 59)
	    throw new BadTimeValueException("Minute = " + i);
	// second
	if ((i = data.getSecond()) < 0 || i > 59)
	    throw new BadTimeValueException("Second = " + i);

	return true;
    }

    abstract String formatTime(AbstractTime data)
	throws BadTimeValueException;

    abstract AbstractTime parseTime(String s, AbstractTime dflt)
	throws BadTimeFormatException;

}
