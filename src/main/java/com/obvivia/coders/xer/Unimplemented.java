/*
 * Rejects XER encoding and decoding for values this coder does not handle in XML. Encode always
 * throws an EncoderException whose detail text depends on the runtime class of the value, and
 * decode always throws a DecoderException. One shared instance is kept in c_primitive.
 */
package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.DeferredComponent;
import com.obvivia.asn1.HugeBinaryString;
import com.obvivia.asn1.HugeContainer;
import com.obvivia.asn1.HugeContainingBitString;
import com.obvivia.asn1.HugeContainingOctetString;
import com.obvivia.asn1.HugeOpenType;
import com.obvivia.asn1.HugeRelaySafeChoice;
import com.obvivia.asn1.HugeRelaySafeSequence;
import com.obvivia.asn1.HugeRelaySafeSet;
import com.obvivia.asn1.HugeRestrictedString;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

import java.io.IOException;

class Unimplemented extends XerPrimitive {
    /**
     * Unimplemented declares no fields, so this one object serves every call.
     */
    static Unimplemented c_primitive = new Unimplemented();

    protected Unimplemented() {
        super();
    }

    public void encode(XerCoder coder, AbstractData data, TypeInfo info,
                       XerWriter writer) throws EncoderException, IOException {
        // The detail stays null when the value matches none of the checked classes, so the
        // exception then carries no detail text; DeferredComponent is tested first, so a value
        // that is also one of the Huge classes gets the DeferDecoding text, while all the Huge
        // classes share the same ValueInFile text, so their order makes no difference.
        String detail = null;
        if (data instanceof DeferredComponent) {
            detail = "a type with DeferDecoding directive";
        } else if (data instanceof HugeBinaryString) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeContainer) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeOpenType) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeRelaySafeChoice) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeRelaySafeSequence) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeRelaySafeSet) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeRestrictedString) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeContainingBitString) {
            detail = "a type with ValueInFile directive";
        } else if (data instanceof HugeContainingOctetString) {
            detail = "a type with ValueInFile directive";
        }
        throw new EncoderException(ExceptionDescriptor._xml_not_implemented, null, detail);
    }

    /**
     * Decoding adds no detail and throws before reading anything from reader.
     */
    public AbstractData decode(XerCoder coder, AbstractData data,
                               TypeInfo info, XerReader reader) throws DecoderException,
            IOException {
        throw new DecoderException(ExceptionDescriptor._xml_not_implemented, null);
    }
}
