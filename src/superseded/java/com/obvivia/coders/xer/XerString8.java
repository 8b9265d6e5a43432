package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.DecoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

//----------------------------------------------------------//
// class XerString8 -- XER Coder for 8-bit character string
//----------------------------------------------------------
class XerString8 extends XerString {

   /**
    * Single shared instance used for 8-bit character strings.
    */
   public static XerString8 c_primitive = new XerString8();

//----------------------------------------------------------
// Construct a XerString8 object.
// This primitve handles encoding of an XER 8-bit character string.
//----------------------------------------------------------
    protected XerString8() {
    }

//----------------------------------------------------------
// Do a raw XER decode of an 8-bit character string.
// The following arguments are supplied:
// coder - the current XER codec
// data - the encoded input to decode.  The actual type of
// object handled by this decoder object must be the same 
// type of object returned by this instance of
// createInstance() method.
// type - the ASN.1 type metadata for this element.
// stream - the XER input stream.
// The decode logic is in coder.decodeString8()
//----------------------------------------------------------
    public AbstractData decode( XerCoder coder, AbstractData data, TypeInfo type, XerReader stream) throws DecoderException, IOException {

        // 8-bit strings are also held as AbstractString16, which lets XerString's encode serve
        // both.
        AbstractString16 string16 = (AbstractString16)data;

        // The decoded characters replace the whole value. Only the decode step differs from
        // XerString16.
        string16.setValue(coder.decodeString8( stream ));

        return string16;
    }
}
