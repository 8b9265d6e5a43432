package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractTime;
import com.obvivia.asn1.UTCTime;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ASN1TimeFormat;
import com.obvivia.util.BadTimeFormatException;
import com.obvivia.util.BadTimeValueException;

import java.io.IOException;

/** 
 *  XerUTCTime - encoding and decoding functions for type UTCTime
 *  for XER and CXER encoding rules
 *
 **/  
public class XerUTCTime extends XerTime
{
    /**
     * One shared instance; the class holds no per-call state.
     */
    public static XerUTCTime c_primitive = new XerUTCTime();

    final String formatTime(AbstractTime data, XerCoder coder)
       throws BadTimeValueException
    {
        // Throws ClassCastException if data is not a UTCTime. Compatibility flag 4: UTCTime
        // values without zero seconds.
        return ASN1TimeFormat.formatUTCTime((UTCTime)data, coder.compatibilityEnabled(4));
    }
  

    final AbstractTime parseTime(String value, AbstractTime dflt)
        throws BadTimeFormatException
    {
        return ASN1TimeFormat.parseUTCTime(value, (UTCTime)dflt);
    }


    /*
     * Encode a UTC time value
     */
    public void encode(XerCoder coder, AbstractData data, TypeInfo info, XerWriter sink)
        throws EncoderException, IOException
    {
	// Adds nothing to the superclass encoding.
	super.encode (coder, data, info, sink);
    }
    
   
}
