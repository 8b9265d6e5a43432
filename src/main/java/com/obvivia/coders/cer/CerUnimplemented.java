package com.obvivia.coders.cer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.coders.ber.BerCoder;
import com.obvivia.coders.ber.BerPrimitive;
import com.obvivia.coders.ber.DecoderInputStream;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * Primitive for the types with the ValueInFile directive that CER, whose constructed encodings
 * use the indefinite length, does not handle. Encoding and decoding always throw _indef_len_VIF.
 */
class CerUnimplemented extends BerPrimitive {
    static CerUnimplemented c_primitive = new CerUnimplemented();

    protected CerUnimplemented() {
        super();
    }

    public long encode(BerCoder coder, AbstractData data, TypeInfo info,
                       java.io.OutputStream out) throws EncoderException {
        throw new EncoderException(ExceptionDescriptor._indef_len_VIF, null);
    }

    public AbstractData decode(BerCoder coder, AbstractData data, TypeInfo info,
                               DecoderInputStream in) throws DecoderException {
        throw new DecoderException(ExceptionDescriptor._indef_len_VIF, null);
    }
}
