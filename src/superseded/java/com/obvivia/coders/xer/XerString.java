package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

//----------------------------------------------------------//
// abstract class XerString -- XER Coder for String types
//----------------------------------------------------------
abstract class XerString extends XerPrimitive {

//----------------------------------------------------------
// Construct a XerString object.
// This primitve handles encoding of XER-specific string format.
//----------------------------------------------------------
    protected XerString() {
    }

//----------------------------------------------------------
// Do a raw XER encode of a commonly handled string type.
// The following arguments are supplied:
// coder - the current XER codec
// data - the data to encode
// type - the ASN.1 type metadata for this element.
// stream - the XER output stream.
//----------------------------------------------------------
    public void encode( XerCoder coder, AbstractData data, TypeInfo type, XerWriter stream) throws EncoderException, IOException {

        // Shared encoder for the 8-bit and 16-bit string coders; both keep their values in
        // AbstractString16.
        AbstractString16 string16 = (AbstractString16)data;
        int count = string16.getSize();

        for (int i = 0; i < count; i++) {
            // Characters go through coder.writeChar one at a time rather than being written raw.
            coder.writeChar(string16.getChar(i), stream);
        }
    
    }
}
