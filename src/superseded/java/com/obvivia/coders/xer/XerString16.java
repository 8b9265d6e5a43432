package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

//----------------------------------------------------------//
// class XerString16 -- XER Coder for 16-bit character string
//----------------------------------------------------------
class XerString16 extends XerString {

    /**
     * Single shared instance used for 16-bit character strings.
     */
    public static XerString16 c_primitive = new XerString16();

//----------------------------------------------------------
// Construct a XerString16 object.
// This primitve handles encoding of an XER 16-bit character string.
//----------------------------------------------------------
    protected XerString16() {
    }

//----------------------------------------------------------
// Do a raw XER decode of a 16-bit character string.
// The following arguments are supplied:
// coder - the current XER codec
// data - the encoded input to decode.  The actual type of
// object handled by this decoder object must be the same 
// type of object returned by this instance of
// createInstance() method.
// type - the ASN.1 type metadata for this element.
// stream - the XER input stream.
// The decode logic is in coder.decodeString16()
//----------------------------------------------------------
    public AbstractData decode( XerCoder coder, AbstractData data, TypeInfo type, XerReader stream) throws DecoderException, IOException {

        // data must be an AbstractString16; any other type fails the cast.
        AbstractString16 string16 = (AbstractString16)data;

        // The decoded characters replace the whole value. Encoding is inherited from XerString.
        string16.setValue(coder.decodeString16( stream ));

        return string16;
    }
}
