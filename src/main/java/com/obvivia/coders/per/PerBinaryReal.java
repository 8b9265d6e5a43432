/*
 * Encodes a REAL value in PER binary form: a length determinant, then octet alignment, then the
 * contents octets. NaN, minus zero and both infinities each take one special octet, while plus
 * zero takes length 0 and no contents. Any other finite double becomes an odd integer mantissa
 * times a power of two. Each step adds its bit count to the returned total.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

final class PerBinaryReal extends PerReal
{

	static PerCoderPrimitive getInstance() { return c_primitive; }

	int encode(PerCoder coder, AbstractData data, TypeInfo info, OutputBitStream out) throws EncoderException
	{
		int total = 0;
		try {
			double value = ((AbstractReal) data).doubleValue();
			if(Double.isNaN(value)) {
				total += coder.encodeLengthDeterminant(1,out);
				total += coder.align(out);
				out.write(0x42);
				total += 8;
				if(coder.tracingEnabled()){
					coder.trace(new PerTracePrimitive(8,0,false,false,true));
					coder.trace(new PerTraceContents("NOT-A_NUMBER"));
				}
				return total;
			}
	
			// Raw bit patterns are compared because 0.0 == -0.0 is true for doubles. Plus zero
			// gets length 0 with no alignment and no contents octets.
			if((Double.doubleToLongBits(value) == Double.doubleToLongBits(0.0))) {
				total += coder.encodeLengthDeterminant(0,out);
				if(coder.tracingEnabled()){
					coder.trace(new PerTracePrimitive(0,0,false,false,true));
					coder.trace(new PerTraceContents("0.0"));
				}
				return total;
			}
	
			if((Double.doubleToLongBits(value) == Double.doubleToLongBits(-0.0))) {
				total += coder.encodeLengthDeterminant(1,out);
				total += coder.align(out);
				out.write(0x43);
				total += 8;
				if(coder.tracingEnabled()){
					coder.trace(new PerTracePrimitive(8,0,false,false,true));
					coder.trace(new PerTraceContents("-0.0"));
				}
				return total;
			}
	
			if(value == Double.POSITIVE_INFINITY) {
				total += coder.encodeLengthDeterminant(1,out);
				total += coder.align(out);
				out.write(0x40);
				total += 8;
				if(coder.tracingEnabled()) {
					coder.trace(new PerTracePrimitive(8,0,false,false,true));
					coder.trace(new PerTraceContents("PLUS-INFINITY"));
				}
				return total;
			}
	
			if(value == Double.NEGATIVE_INFINITY) {
				total += coder.encodeLengthDeterminant(1,out);
				total += coder.align(out);
				out.write(0x41);
				total += 8;
				if(coder.tracingEnabled()){
					coder.trace(new PerTracePrimitive(8,0,false,false,true));
					coder.trace(new PerTraceContents("MINUS-INFINITY"));
				}
				return total;
			}
	
			long lbits = Double.doubleToLongBits(value);
			long exponent = (lbits & 0x7FF0000000000000L) >> 52;
			long mantissa = (lbits & 0x000FFFFFFFFFFFFFL);
	
			// For a normal number the hidden leading 1 is restored and 1023 + 52 is removed, so
			// value = mantissa * 2^exponent. A subnormal number uses the fixed exponent 1 - 1023 -
			// 52. Both zeros have already returned, so a zero fraction here is reported as an
			// internal error.
			if (exponent != 0)
			{
			    mantissa |= 0x0010000000000000L;
			    exponent -= (1023 + 52);
			}
			else
			{
			    if(mantissa == 0) throw new EncoderException(ExceptionDescriptor._internal_error,null);
			    exponent = 1 - 1023 - 52;
			}

			// Zero octets and then zero bits are shifted off the end so that the mantissa is odd.
			// For 1.0, mantissa 2^52 with exponent -52 becomes 16 * 2^-4 after six octet shifts,
			// then 1 * 2^0 after four bit shifts.
			while((mantissa & 0xFF) == 0L) {
			    mantissa >>= 8;
				exponent += 8;
			}

			while((mantissa & 0x01) == 0L) {
				mantissa >>= 1;
				exponent += 1;
			}

			// Shifting by 7 before counting leaves room for a sign bit. A negative exponent is
			// sized through its complement, so -1 and 0 need the same number of octets.
			int exponentOctets;
			if(exponent < 0) exponentOctets = coder.numOctets(~exponent >>> 7) + 1;
			else exponentOctets = coder.numOctets(exponent >>> 7) + 1;
		    int mantissaOctets  = coder.numOctets(mantissa);

		    total += coder.encodeLengthDeterminant(1 + exponentOctets + mantissaOctets,out);
			total += coder.align(out);
	
		    // The top bit of the header marks the binary form, and 192 adds the sign bit for
		    // negative values. The low bits hold the exponent length minus one.
		    int b = 128;
		    if(lbits <= 0) b = 192;
	
		    b |= (exponentOctets - 1);
		    out.write(b);
		    total += 8;

			total += coder.encodeBinaryInteger(exponent,exponentOctets,out);
			total += coder.encodeBinaryInteger(mantissa,mantissaOctets,out);
			if(coder.tracingEnabled()){
				String str = (lbits < 0) ? "-" : "";
				coder.trace(new PerTracePrimitive(8 * (1 + exponentOctets + mantissaOctets),0,false,false,true));
				coder.trace(new PerTraceContents(str + mantissa + " * 2^" + exponent));
			}
		}
		catch(Exception e) { throw EncoderException.wrapException(e); }
		return total;
	}

	static PerCoderPrimitive c_primitive = new PerBinaryReal();

}
