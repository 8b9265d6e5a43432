package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractReal;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerReal;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * REAL in PER: an unconstrained length determinant followed by the contents octets of the
 * CER/DER encoding (X.691 clause 15), which BerReal forms and reads. This class encodes the
 * decimal (base 10) form, from the value's decimal text, and decodes every form; PerBinaryReal
 * encodes the binary form.
 */
class PerReal extends PerCoderPrimitive
{
	static PerCoderPrimitive getInstance()
	{
		return c_primitive;
	}

	//~~ Methods----------------------------------------------------------------

	/**
	 * encode method
	 */
	int encode(PerCoder coder, AbstractData data, TypeInfo typeInfo,
		OutputBitStream out) throws EncoderException
	{
		int	numWritten	= 0;

		try
		{
			byte[]	contents = BerReal.decimalContents(((AbstractReal) data).decimalValue());

			numWritten += coder.encodeLengthDeterminant(contents.length, out);
			// Plus zero has no contents octets, and so no alignment.
			if (contents.length > 0)
			{
				numWritten += coder.align(out);
				out.write(contents, 0, contents.length);
				numWritten += 8 * contents.length;
			}
			if (coder.tracingEnabled())
				trace(coder, (AbstractReal) data, contents.length);
		}
		catch (Exception ex)
		{
			throw EncoderException.wrapException(ex);
		}
		return numWritten;
	}

	/**
	 * decode method
	 */
	AbstractData decode(PerCoder coder, InputBitStream in, AbstractData data,
		TypeInfo typeInfo) throws DecoderException
	{
		try
		{
			AbstractReal	real = (AbstractReal) data;
			int	length = coder.decodeLengthDeterminant(in, -1);

			if (coder.moreFragments())
			{
				throw new DecoderException(ExceptionDescriptor._inval_enc, null,
					"unexpected fragmentation");
			}
			if (length == 0)
			{
				real.setValue(0.0);
				if (coder.tracingEnabled())
					trace(coder, real, length);
				return data;
			}

			byte[]	contents = new byte[length];

			coder.align(in);
			in.read(contents, 0, length);
			BerReal.setValue(real, contents);
			if (coder.tracingEnabled())
				trace(coder, real, length);
		}
		catch (Exception ex)
		{
			throw DecoderException.wrapException(ex);
		}
		return data;
	}

	/**
	 * Traces the length of the contents octets and the value.
	 */
	static void trace(PerCoder coder, AbstractReal real, int length)
	{
		coder.trace(new PerTracePrimitive(8 * length, 0, false, false, true));
		coder.trace(new PerTraceContents(real.decimalValue()));
	}

	//~~ Static fields----------------------------------------------------------

	static PerCoderPrimitive c_primitive = new PerReal();
}
