package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

import java.io.IOException;

/**
 * Adds the GeneralizedTime millisecond check and the formatting and parsing to the shared time
 * handling of XerTime.
 */
public class XerGeneralizedTime extends XerTime {

	/**
	 * Extends validateTime() by constraining the millisecond field.
	 *
	 * @param time
	 *        the time value to validate
	 *
	 * @return true if valid
	 *
	 * @exception BadTimeValueException
	 *            if the time is invalid
	 */
	final boolean validateTime (AbstractTime time)
		throws BadTimeValueException
	{
		int millis = ((GeneralizedTime) time).getMillisecond();
		
		// Milliseconds must lie in 0..999; e.g. 1000 is rejected before the base class checks the
		// other fields.
		if (millis < 0 || millis > 999) {
			throw new BadTimeValueException ("Millisecond = " + millis);
		}
		return super.validateTime(time);
	}

	final String formatTime (AbstractTime time, XerCoder coder)
		throws BadTimeValueException
	{
		// Compatibility flag 2: GeneralizedTime values without zero seconds.
		return ASN1TimeFormat.formatGeneralizedTime((GeneralizedTime)time, coder.compatibilityEnabled(2));
	}

	final AbstractTime parseTime (String s, AbstractTime time)
		throws BadTimeFormatException
	{
		return ASN1TimeFormat.parseGeneralizedTime (s, (GeneralizedTime)time);
	}

	public void encode (XerCoder coder, AbstractData value, TypeInfo typeInfo, XerWriter dest)
		throws EncoderException, IOException
	{
		// Encoding is the base behaviour unchanged.
		super.encode (coder, value, typeInfo, dest);
	}

	/**
	 * Shared instance used for every GeneralizedTime value.
	 */
	static XerGeneralizedTime c_primitive = new XerGeneralizedTime();

}
