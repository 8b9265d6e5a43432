/*
 * Encodes and decodes object identifier and relative object identifier values as their contents
 * octets. The length and the octets are handled by PerByteArray with its flag set to false.
 * Decoding checks the received octets before storing them in the caller's value. When tracing is
 * on, both directions trace the result.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractObjectIdentifier;
import com.obvivia.asn1.RelativeObjectIdentifier;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

final class PerObjectIdentifier extends PerCoderPrimitive
{
    PerObjectIdentifier()
    {
    }//PerObjectIdentifier()
    
    
    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }//getInstance()

    
    int encode(PerCoder c, AbstractData d, TypeInfo info, OutputBitStream dst) throws EncoderException
    {
        AbstractObjectIdentifier oid;
        int bits = 0;
        
        try{
            oid = (AbstractObjectIdentifier)d;    
            // The identifier is sent as the byte array its value already holds, so no arc
            // arithmetic happens here. The result is the bit count PerByteArray reports.
            bits = PerByteArray.encodeByteArray(oid.byteArrayValue(), c, dst, false);
            if (c.tracingEnabled())
                trace(c, oid);
        }
        catch(Exception ex){
            throw EncoderException.wrapException(ex);
        }
        
        return bits;
    }//encode()

    
    AbstractData decode(PerCoder c, InputBitStream src, AbstractData d, TypeInfo info) throws DecoderException
    {
        AbstractObjectIdentifier oid;
        byte[] value;
        int pos = 0;
        
        try{
            oid = (AbstractObjectIdentifier)d;
            value = PerByteArray.decodeByteArray(src, c, false);
            // A zero length OID is rejected unless relaxed decoding
            // has been specified.
            if( !c.relaxedDecodingEnabled() && value.length == 0 )
                throw new DecoderException(ExceptionDescriptor._inval_enc,null);      
            // The last octet must not have the continuation bit set.
            if(value.length > 0 && (value[value.length-1] & 0x80) != 0 )
                throw new DecoderException(ExceptionDescriptor._inval_enc,null);       
            // The value is set only after both checks pass, so a rejected encoding leaves the
            // caller's identifier unchanged by this method.
            oid.setValue(value);
            if (c.tracingEnabled())
                trace(c, oid);
        }
        catch(Exception ex){
            throw DecoderException.wrapException(ex);
        }
        
        return d;
    }//decode()

    /**
     * Traces the length of the contents octets and the value in the basic notation.
     */
    private static void trace(PerCoder c, AbstractObjectIdentifier oid)
    {
        byte[] contents = oid.byteArrayValue();

        // The traced length counts eight bits per contents octet; for example, three octets trace
        // as 24.
        c.trace(new PerTracePrimitive(8 * contents.length, 0, false, false, true));
        c.trace(new PerTraceContents(Debug.debugObjid(contents,
            oid instanceof RelativeObjectIdentifier, c.traceLimit())));
    }

    /**
     * Shared instance returned by getInstance.
     */
    static PerCoderPrimitive c_primitive = new PerObjectIdentifier();
    
}//PerObjectIdentifier
