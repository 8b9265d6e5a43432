/*
 * Codes the NULL value, which takes no bits: encoding writes nothing and reports zero, and
 * decoding reads nothing and returns the value it was given unchanged.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

final class PerNull extends PerCoderPrimitive
{
    PerNull()
    {
    }//PerNull()

    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }//getInstance()

    int encode(PerCoder c, AbstractData d, TypeInfo info, OutputBitStream dst) throws EncoderException
    {
        return 0;
    }//encode()

    AbstractData decode(PerCoder c, InputBitStream src, AbstractData d, TypeInfo info)  throws DecoderException
    {
        return d;
    }//decode()

    static PerCoderPrimitive c_primitive = new PerNull();
}//PerNull
