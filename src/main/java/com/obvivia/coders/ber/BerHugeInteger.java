package com.obvivia.coders.ber;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.HugeInteger;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The BER encoder/decoder of the HugeInteger type: an INTEGER of any size, held as a BigInteger.
 * The contents octets are the two's complement of the value in the fewest octets (X.690 8.3), as
 * for BerINTEGER, whatever their number.
 */
public class BerHugeInteger extends BerPrimitive
{
    /**
     * Shared BerHugeInteger class instance.
     */
    public static BerHugeInteger c_primitive = new BerHugeInteger();

    protected BerHugeInteger() {}

    /**
     * Encodes the contents of the specified HugeInteger abstract data object.
     * @param tc TypeInfo of the INTEGER type.
     */
    public long encode(BerCoder coder, AbstractData value, TypeInfo tc, OutputStream os)
        throws EncoderException, IOException
    {
        BigInteger data = ((HugeInteger)value).bigIntegerValue();
        // toByteArray gives the shortest two's complement form: 128 takes 00 80, -128 takes 80.
        byte[] contents = data.toByteArray();
        long retVal = 0;
        if (!coder.usingDefiniteLength())
            retVal += coder.encodeLength(contents.length, os);
        if (coder.tracingEnabled())
            coder.trace(new BerTraceContents(data.toString()));
        return retVal + coder.writeBytes(contents, contents.length, os);
    }

    /**
     * Decodes the contents of the specified HugeInteger abstract data object.
     * @param tc TypeInfo of the INTEGER type.
     */
    public AbstractData decode(BerCoder coder, AbstractData value, TypeInfo tc, DecoderInputStream is)
        throws DecoderException, IOException
    {
        long length = coder.getLength();
        if (coder.isConstructed())
            throw new DecoderException(ExceptionDescriptor._expec_prim_fnd_constr, null);
        if (length == 0)
            throw new DecoderException(ExceptionDescriptor._inval_enc, null);
        if (length > Integer.MAX_VALUE)
            throw new DecoderException(ExceptionDescriptor._int_len_too_long, null, length);
        byte[] contents = new byte[(int)length];
        is.read(contents);
        // The first nine bits may not be all ones or all zeros (X.690 8.3.2).
        if (length > 1 && !coder.relaxedDecodingEnabled()
                && (contents[0] == 0 && contents[1] >= 0 || contents[0] == -1 && contents[1] < 0))
            throw new DecoderException(ExceptionDescriptor._int_long_nec, null);
        HugeInteger result = (HugeInteger)value;
        result.setValue(new BigInteger(contents));
        if (coder.tracingEnabled())
            coder.trace(new BerTraceContents(result.bigIntegerValue().toString()));
        return result;
    }
}
