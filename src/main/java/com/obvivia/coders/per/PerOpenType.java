/*
 * Encodes and decodes an open type value. Encoding sends the stored encoded octets when present.
 * When only a decoded value is held and coder option 8 is set, it instead encodes that value
 * through a FragmentedOutputStream wrapped around the output. Decoding, under option 8 and with
 * OpenTypeInfo, asks the coder's resolver for the inner type and decodes that value in place.
 * Otherwise decoding keeps the raw octets in the value.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OpenType;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.OpenTypeInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

final class PerOpenType extends PerCoderPrimitive
{
    PerOpenType()
    {
    }        
    
    
    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }//getInstance()

    
    int encode(PerCoder c, AbstractData d, TypeInfo info, OutputBitStream dst) throws EncoderException
    {
        AbstractData value = null;
        byte[] bytes = null;
        int bits = 0;
        OpenType ot;
        int length;
        
        try{
        
            ot = (OpenType)d;
            bytes = ot.getEncodedValue();
            value = ot.getDecodedValue();
            // The nested path is taken only when there are no encoded octets but there is a
            // decoded value. Without option 8, such a value cannot be sent, and encoding fails
            // with the zero-length open type error.
            if( bytes == null && value != null )
            {
                if (!c.getOption(8) )
                {
                    throw new EncoderException(ExceptionDescriptor._zero_length_OpenType,null);        
                }    
                FragmentedOutputStream tmp;
                tmp = new FragmentedOutputStream(c, dst);
                try{
                    // The inner value is encoded with its own type info into the wrapper stream.
                    // completeWrappedEncoding then reports the bits for the whole wrapped result.
                    c.encodeType(value, value.getTypeInfo(), null, -1, tmp);
                    bits = c.completeWrappedEncoding(tmp, null, null, -1);
                }
                finally{
                    // The wrapper is closed whether or not the inner encoding succeeds.
                    tmp.close();
                }    
            }
            else
            {
                // OCTET STRING encoding
                length = (bytes == null)?0:bytes.length;
                // A missing array and an empty one are both rejected, so an open type with neither
                // octets nor a decoded value fails here.
                if( length == 0 )
                {
                    throw new EncoderException(ExceptionDescriptor._zero_length_OpenType,null);        
                }
                bits = PerByteArray.encodeByteArray(bytes, c, dst,true);
            }    
        }
        catch(Exception ex){
            throw EncoderException.wrapException(ex);
        }
                
        return bits;
    }//encode()
    
    
    
    AbstractData decode(PerCoder c, InputBitStream src, 
                        AbstractData d, 
                        TypeInfo info) throws DecoderException
    {
        OpenType opentype;
        byte[] bytes;
        TypeInfo opentypeinfo;
        
        if (c.getOption(8) && (info instanceof OpenTypeInfo))
        {
            try{
                opentypeinfo = c.getResolver().resolve((OpenType)d, 
                                                            (OpenTypeInfo)info);
                // A null result means the resolver found no type, and decoding falls through to
                // keep the raw octets instead.
                if (opentypeinfo != null)
                {
                    FragmentedInputStream tmp;
                    tmp = new FragmentedInputStream(c, src);
                    try{
                        AbstractData value = c.decodeType(tmp, null, opentypeinfo, null, -1);
                        // Clearing the encoded value after storing the decoded one leaves the
                        // value in the shape the encoder's nested path expects: no octets, one
                        // decoded value.
                        c.completeWrappedEncoding(tmp, null, null, -1);
                        ((OpenType)d).setDecodedValue(value);
                        ((OpenType)d).setEncodedValue(null);
                    }
                    finally{
                        tmp.close();
                    }
                    return d;
                }
            }
            catch(Exception ex){
                throw DecoderException.wrapException(ex);
            }
        }
        /* value not resolved, keep its encoded bytes */

        try{
            opentype = (OpenType)d;
            // Reads the octets with the same flag the encoder passes, so the kept bytes can later
            // be sent again by the octet-string path.
            bytes = PerByteArray.decodeByteArray(src, c, true);
            opentype.setEncodedValue(bytes);
        }
        catch(Exception ex){
            throw DecoderException.wrapException(ex);
        }
        
        return d;
    }//decode()

    
    static PerCoderPrimitive c_primitive = new PerOpenType();
}//PerOpenType
