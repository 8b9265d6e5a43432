/*
 * Supplies the canonical ISO 8601 text through ISO8601TimeFormat, with a single shared instance in
 * c_primitive; all other handling is inherited from BerISO8601String.
 */
package com.obvivia.coders.ber;

import com.obvivia.asn1.ISO8601String;
import com.obvivia.util.BadTimeValueException;
import com.obvivia.util.ISO8601TimeFormat;

/**
 * Canonical ISO8601String coder.
 * 
 */
public class CanonicalISO8601String extends BerISO8601String {
    public static CanonicalISO8601String c_primitive = new CanonicalISO8601String();

    String formatTime(ISO8601String time)
            throws BadTimeValueException {
        return ISO8601TimeFormat.formatCanonicalISO8601String(time);
    }
}
