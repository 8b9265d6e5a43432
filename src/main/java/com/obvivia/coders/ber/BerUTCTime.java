/*
 * Binds the shared time coding to UTCTime, formatting and parsing through the UTCTime routines of
 * ASN1TimeFormat; both casts require UTCTime values.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.UTCTime;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

import java.io.IOException;
import java.io.OutputStream;

public class BerUTCTime extends BerTime {
    public static BerUTCTime c_primitive = new BerUTCTime();

    /**
     * The coder's compatibility setting is read on every call, so it applies to each encoding
     * separately.
     */
    final String formatTime(AbstractTime time, BerCoder coder)
        throws BadTimeValueException {
        // Compatibility flag 4: UTCTime values without zero seconds.
        return ASN1TimeFormat.formatUTCTime((UTCTime)time, coder.compatibilityEnabled(4));
    }

    protected AbstractTime parseTime(String tm, AbstractTime dst)
        throws BadTimeFormatException {
        return ASN1TimeFormat.parseUTCTime(tm, (UTCTime)dst);
    }

    /**
     * Adds nothing to the inherited encode and only passes every argument through.
     */
    public long
    encode(BerCoder coder, AbstractData value,
           TypeInfo root, OutputStream stream)
            throws EncoderException, IOException {
        return super.encode(coder, value, root, stream);
    }
}
