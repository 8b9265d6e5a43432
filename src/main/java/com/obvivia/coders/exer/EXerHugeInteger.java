/*
 * Writes and parses INTEGER values of any size held as BigInteger. On encode, a value with an
 * entry in the type's member list, or in the NAMELIST XML names, is written as that name; every
 * other value is written as decimal digits. parseValue turns text into a BigInteger, and setValue
 * stores one into a HugeInteger.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.MemberList;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.XTags;
import com.obvivia.metadata.XTagsProperties;

import java.math.BigInteger;

/**
 * XER primitive codec for ASN.1 INTEGER data.
 */
final class EXerHugeInteger extends EXerINTEGER
{
/**
 * Get codec singleton object.
 */
static EXerPrimitive getInstance() { return c_primitive; }

/**
 * A value that has a member name is written as that name, in the same way as ENUMERATED. Otherwise
 * it is written as decimal digits.
 */
protected void encode(EXerCoder coder,AbstractData value,TypeInfo td,
	EXerWriter xml) throws EncoderException
{
    try
    {
        HugeInteger iv = (HugeInteger)value;
        IntegerInfo tdi = (IntegerInfo)td;
        String ename = null;

        BigInteger bi_value = iv.bigIntegerValue();

        if(coder.tracingEnabled())
            coder.trace(new EXerTraceContents(bi_value.toString()));

        XTags tags = coder.getXERInstructions(td);

        if(tdi.hasMemberList())
        {
            MemberList enlist = tdi.getMemberList();

            if((tags != null) && tags.hasNamelist()) {
                XTagsProperties xprops = tags.getProperties();
                enlist = xprops.getXMLNames();
            }

            // Only values with bitLength below 64 fit in a long, so larger values are always
            // written as digits; 2^63 has bitLength 64 and skips the lookup, while -2^63 has 63
            // and is looked up.
            if(bi_value.bitLength() < 64)
                ename = enlist.getMemberName(bi_value.longValue());
        }

        if(ename != null) {
            if((tags != null) && (tags.isModifiedEncodings() || tags.isText())) {
                xml.characters(ename);
            } else {
                xml.emptyElement(ename, null);
            }
        }
        else
            xml.characters(bi_value.toString());
    }
    catch(Exception e)
    {
        throw EncoderException.wrapException(e);
    }
}

public void setValue(AbstractData obj, Object v)
{
	((HugeInteger)obj).setValue((BigInteger)v);
}

/**
 * Trims leading and trailing whitespace as EXerChars defines it, drops one leading '+' only when
 * plusSignAllowed is true, and passes the rest to BigInteger. With the plus allowed, " +42 " gives
 * 42.
 */
public Object parseValue(java.lang.String ss, boolean plusSignAllowed) throws java.lang.NumberFormatException
{
	int ss_length = ss.length();
	int start = 0, end = ss_length;
	
	while (start < end) {
		char c = ss.charAt(start);
		if(!EXerChars.isWhitespace(c))
		  break;
		start++;
	}

	// After this, end is an inclusive index; for "   " start reaches 3 and end falls to 2, so
	// start > end and a NumberFormatException is thrown, as it is for an empty string.
	end--;
				
	while (start <= end) {
		char c = ss.charAt(end);
		if (EXerChars.isWhitespace(c))
			end--;
		else
			break;
	}
				
	if (start > end)
		throw new NumberFormatException();

	if (plusSignAllowed &&
	    (ss.charAt(start) == '+'))
	  start++;

	return new BigInteger(ss.substring(start, end+1));
}

static EXerPrimitive c_primitive = new EXerHugeInteger();
}
