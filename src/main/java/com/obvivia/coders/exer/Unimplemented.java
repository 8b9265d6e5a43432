/*
 * Gives a shared primitive coder that refuses every value: both encode and decode throw the
 * not-implemented exception, so any type mapped to it fails as soon as it is reached rather than
 * producing output.
 */
package com.obvivia.coders.exer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

/**
 * Unimplemented types are treated like primitives
 */
final class Unimplemented extends EXerPrimitive {
    static EXerPrimitive getInstance() {
        return c_primitive;
    }

    protected void encode(EXerCoder coder,
                          AbstractData obj,
                          TypeInfo typeinfo,
                          EXerWriter out) throws EncoderException {
        throw new EncoderException(ExceptionDescriptor._xml_not_implemented, null);
    }

    protected AbstractData decode(EXerCoder coder,
                                  AbstractData obj,
                                  TypeInfo typeinfo,
                                  EXerReader in) throws DecoderException {
        throw new DecoderException(ExceptionDescriptor._xml_not_implemented, null);

    }

    /**
     * The single shared instance returned by getInstance; it holds no state.
     */
    static EXerPrimitive c_primitive = new Unimplemented();
};
