package com.obvivia.coders.xer;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString32;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

import java.io.IOException;

//----------------------------------------------------------//
// class XerString32 -- XER Coder for 32-bit character string
//----------------------------------------------------------//
class XerString32 extends XerPrimitive {
//----------------------------------------------------------

   public static XerString32 c_primitive = new XerString32();

//----------------------------------------------------------
// Construct a XerString32 object.
// This primitve handles encoding of an XER 32-bit character string.
//----------------------------------------------------------
    protected XerString32() {
}

//----------------------------------------------------------
// Do a raw XER encode of a 32-bit character string.
// The following arguments are supplied:
// coder - the current XER codec
// data - the data to encode
// type - the ASN.1 type metadata for this element.
// stream - the XER output stream.
//----------------------------------------------------------
    public void encode( XerCoder coder, AbstractData data, TypeInfo type, XerWriter stream) throws EncoderException, IOException {
        
        // Kept apart from XerString because the value is an AbstractString32, not an
        // AbstractString16.
        AbstractString32 str = (AbstractString32)data;

        int count = str.getSize();

        for (int i = 0; i < count; i++) {
            // As in XerString, each character is passed to coder.writeChar individually.
            coder.writeChar(str.getChar(i), stream);
        }
    
    }
//----------------------------------------------------------
// Do a raw XER decode of a 32-bit character string.
// The following arguments are supplied:
// coder - the current XER codec
// data - the encoded input to decode.  The actual type of
// object handled by this decoder object must be the same 
// type of object returned by this instance of
// createInstance() method.
// type - the ASN.1 type metadata for this element.
// stream - the XER input stream.
// The decode logic is in coder.decodeString32()
//----------------------------------------------------------
    public AbstractData decode( XerCoder coder, AbstractData data, TypeInfo typeInfo, XerReader stream) throws DecoderException, IOException {

        // data must be an AbstractString32; any other type fails the cast.
        AbstractString32 str = (AbstractString32) data;

        // The decoded characters replace the whole value; no length or alphabet check is done
        // here.
        str.setValue(coder.decodeString32( stream ));

        return str;

    }

}
