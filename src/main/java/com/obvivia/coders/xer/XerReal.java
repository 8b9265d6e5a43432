package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;
import com.obvivia.util.NRxReal;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Base for REAL codecs. Decoding accepts either one of three special-value names or a number
 * token.
 */
abstract class XerReal extends XerPrimitive
{
	protected XerReal()
	{
	}

	public AbstractData decode(XerCoder coder, AbstractData data,
			TypeInfo info, XerReader source) throws DecoderException,
			IOException
	{
		AbstractReal real = (AbstractReal)data;
		int token = coder.nextToken(source);
		String value = null;
		// token 4: name, token 8: number
		if ( token == 4 )
		{
			value = coder.getName();
			if (value.equals("PLUS-INFINITY"))
			{
				real.setValue(Double.POSITIVE_INFINITY);
			}
			else if (value.equals("MINUS-INFINITY" ))
			{
				real.setValue(Double.NEGATIVE_INFINITY);
			}
			else if (value.equals("NOT-A-NUMBER"))
			{
				real.setValue(Double.NaN);
			}
			else
			{
				throw new DecoderException(ExceptionDescriptor._xml_item_mismatch,
						null, "REAL");
			}
		}
		else if ( token == 8 )
		{
			int len = coder.getCharValue();
			value = coder.getString(source, len);
			if (value.equals("-0"))
				value = "-0.0";
			try
			{
				real.setValue(value);
			}
			catch (NumberFormatException e)
			{
				throw new DecoderException(ExceptionDescriptor._xml_invalid_num, null, value);
			}
		}
		else
		{
			throw new DecoderException(ExceptionDescriptor._xml_item_mismatch,
					null, "REAL");
		}
		
		if (coder.tracingEnabled())
		{
			coder.trace (new XerTraceContents(value));
		}
		return real;
	}	
	/**
	 * Converts a number to the canonical form d.ddd E exp. Zero gives "0", minus zero "-0", and any
	 * failure gives null. Example: mantissa "125", scale 0, exponent "3" gives "1.25" with exp -2, so the result
	 * is "1.25E5".
	 */
	protected String toCanonicXER (String input)
	{
		try
		{
			NRxReal in = new NRxReal (input);
			
			if( in.isZero () )
			{
				return in.getMantissa();
			}
			
			in.normalize ();
			
			String mant = in.getMantissa();
			// The sign of a negative mantissa goes before the first digit: "-12345" gives "-1.2345".
			String sign = mant.startsWith("-") ? "-" : "";
			mant = mant.substring(sign.length());
			int exp = in.getScale ();
			String instExp = in.getExponent();
			
			String outMant;
			
			int l = mant.length();
			if( l > 1 )
			{
				outMant =
					new StringBuffer().append (mant.substring( 0, 1)).
						append( ".").
							append (mant.substring( 1, l)).toString();
				// Moving the point left by l-1 digits is balanced by adding l-1 to the exponent.
				exp -= (l - 1);
			}
			else
			{
				outMant =
					new StringBuffer().append (mant).append( ".0").toString();
			}
			
			String outExp;
			
			if( exp != 0 )
			{
				// Exponent strings shorter than 9 characters fit a long. Longer ones are handled
				// with BigInteger.
				if( instExp.length() < 9)
				{
					outExp = Long.toString(Long.parseLong (instExp) - exp);
				}
				else
				{
					// Very large exponent; too big for a long
					// use big integers
					BigInteger bi = new BigInteger (instExp);
					BigInteger res = 
						bi.add( new BigInteger (Integer.toString( - exp)));
					
					outExp = res.toString();
				}	
			}
			else
			{
				// Exponent in the original value was alright
				outExp = instExp;
			}
			
			return  
				new StringBuffer().
					append (sign).
					append (outMant).
						append( "E").
							append (outExp).toString() ;
		}
		catch (Exception ignore)
		{
		}
		return null;
	}
}
