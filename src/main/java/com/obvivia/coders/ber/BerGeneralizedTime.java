/*
 * Specializes the shared BerTime coder for GeneralizedTime by supplying the range check, text
 * formatting and parsing that the time encoding and decoding rely on, with ASN1TimeFormat doing
 * the text work.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.GeneralizedTime;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The BER encoder/decoder of the GeneralizedTime type.
 */
public class BerGeneralizedTime extends BerTime
{
    /**
     * Adds a millisecond range of 0 to 999 ahead of the base checks, so a value of 1000 is
     * rejected and its number appears in the message.
     */
    final boolean validateTime(AbstractTime inValue) throws BadTimeValueException {
        int ms = ((GeneralizedTime)inValue).getMillisecond();
        if(ms < 0 || ms > 999)
            throw new BadTimeValueException("Millisecond = " + ms);
        return super.validateTime(inValue);
    }

    final String formatTime(AbstractTime value, BerCoder coder) throws BadTimeValueException
    {
        // Compatibility flag 2: GeneralizedTime values without zero seconds.
        return ASN1TimeFormat.formatGeneralizedTime((GeneralizedTime)value, coder.compatibilityEnabled(2));
    }

    /**
     * The parsed fields are filled into the supplied GeneralizedTime, and the instance returned by
     * ASN1TimeFormat becomes the decoded value.
     */
    protected AbstractTime parseTime(String timeStr, AbstractTime result) throws BadTimeFormatException
    {
        return ASN1TimeFormat.parseGeneralizedTime(timeStr, (GeneralizedTime)result);
    }

    /**
     * Encodes the contents of the GeneralizedTime abstract data object.
     * @param tc TypeInfo of the GeneralizedTime type.
     */
    public long encode(BerCoder coder, AbstractData value, TypeInfo tc, OutputStream os) throws EncoderException, IOException
    {
        // Adds nothing to the inherited encoding.
        return super.encode(coder, value, tc, os);
    }

    static BerGeneralizedTime c_primitive = new BerGeneralizedTime();
}
