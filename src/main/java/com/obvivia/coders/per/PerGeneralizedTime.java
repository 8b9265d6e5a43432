/*
 * Supplies the GeneralizedTime-specific steps used by the shared PerTime coding: validation,
 * formatting to a string and parsing back. Validation checks that the millisecond is within 0..999
 * before the common time checks run. Formatting passes the coder's compatibility flag for dropping
 * zero seconds.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

/**
 * PER encoding and decoding of GeneralizedTime.
 */
final class PerGeneralizedTime extends PerTime
{
	static PerCoderPrimitive getInstance()
	{
		return c_primitive;
	}

	//~~ Methods----------------------------------------------------------------

	boolean validateTime(AbstractTime time) throws BadTimeValueException
	{
		int	ms	= ((GeneralizedTime) time).getMillisecond();

		// Both ends of the range are inclusive, so 0 and 999 are both accepted.
		if (ms < 0 || ms > 999)
		{
			throw new BadTimeValueException("Millisecond = " + ms);
		}

		return super.validateTime(time);
	}

	String formatTime(AbstractTime time, PerCoder coder) throws BadTimeValueException
	{
		// Whether zero seconds are dropped from the text depends on the coder's compatibility
		// setting, so the same value can encode differently on different coders.
		return ASN1TimeFormat.formatGeneralizedTime((GeneralizedTime) time,
				coder.compatibilityEnabled(PerCoder.COMPAT_TRUNCATE_0_SECONDS_FROM_GENERALIZED_TIME));
	}

	AbstractTime parseTime(String timeString, AbstractTime time)
		throws BadTimeFormatException
	{
		return ASN1TimeFormat.parseGeneralizedTime(timeString,
				(GeneralizedTime) time);
	}

	//~~ Static fields----------------------------------------------------------

	static PerCoderPrimitive c_primitive = new PerGeneralizedTime();
}
