/*
 * Encodes and decodes OCTET STRING values under packed encoding rules, choosing the length form
 * from the size bounds in VectorInfo. An extensible type first gets one bit saying whether the
 * size lies outside the root. An extension size always uses the general length determinant, with
 * no bound checks. Octets move in fragments, and each determinant call leaves in the coder whether
 * more fragments follow and the current fragment's length. Alignment happens once, before the
 * first octet, except for fixed sizes of at most two octets.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.OctetString;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.metadata.VectorInfo;
import com.obvivia.util.ExceptionDescriptor;

class PerOctetString extends PerBoundedVector
{
    PerOctetString()
    {
    }//PerOctetString()
    
    
    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }//getInstance()
    
    
    int encode(PerCoder c, AbstractData d, TypeInfo info, OutputBitStream dst) throws EncoderException
    {
        int bits = 0;
        byte bytes[];
        VectorInfo vi;
        boolean typeIsExtensible;
        boolean valueIsInExtension;
        Bounds bounds;
        int lbound = 0;
        int ubound = 0;
        boolean has_more;
        boolean do_align = true;
        int bytes_left;
        OctetString s;
        int length;
        int offset = 0;
                
        try{
            s = (OctetString)d;
            vi = (VectorInfo)info;

            bytes = s.byteArrayValue();
            bytes_left = s.getSize();
            typeIsExtensible = typeIsExtensible(vi);
            // The extension bit is decided from the octet count alone, using the root check
            // inherited from PerBoundedVector.
            valueIsInExtension = typeIsExtensible && !valueIsInExtensionRoot(bytes_left, vi);
                    
            if (typeIsExtensible)
            {
                dst.writeBit(valueIsInExtension);
                bits++;
            }

            if (valueIsInExtension)
            {
                bits += c.encodeLengthDeterminant(bytes_left, dst);
            }
            else if (vi.isBounded())
            {
                bounds = vi.getBounds();
                if (bounds.hasLowerBound())
                {
                    lbound = (int)bounds.getLowerBound();
                    // Bounds are enforced only for a root value. Either check throws before any
                    // length or octet of the value is written, though the extension bit may
                    // already be out.
                    if (bytes_left < lbound)
                        throw new EncoderException(ExceptionDescriptor._sizeConstraint,
                                                    null,
                                                    "length = " + bytes_left);
                }

                if (bounds.hasUpperBound())
                {
                    ubound = (int)bounds.getUpperBound();
                    if (bytes_left > ubound)
                        throw new EncoderException(ExceptionDescriptor._sizeConstraint,
                                                    null,
                                                    "length = " + bytes_left);
                }

                if (bounds.hasUpperBound() && bounds.hasLowerBound())
                {
                    // Alignment is dropped only for a fixed size of zero, one or two octets. For
                    // example, SIZE(2) writes its two octets straight after the preceding bits,
                    // while SIZE(4) or SIZE(1..2) aligns first.
                    if (!((ubound == lbound) && (lbound <= 2)))
                        do_align = true;
                    else
                        do_align = false;
                    // Passing both bounds lets the coder use the constrained length form for this
                    // size range.
                    bits += c.encodeLengthDeterminant(bytes_left, lbound, ubound, dst);
                }
                else
                    bits += c.encodeLengthDeterminant(bytes_left, dst);
            }
            else
                bits += c.encodeLengthDeterminant(bytes_left, dst);

            // The length determinant wrote bits unless the size is fixed.
            if (c.tracingEnabled())
                trace(c, bytes, bytes_left, typeIsExtensible, valueIsInExtension,
                      bits > (typeIsExtensible ? 1 : 0));
            // Must follow the last determinant call, since moreFragments and fragmentLength
            // describe the fragment that call set up.
            has_more = c.moreFragments();
            length = (has_more) ? c.fragmentLength() : bytes_left;

            // An empty value skips alignment, so a zero-length string adds no padding bits.
            if (do_align&&(length > 0)) bits += c.align(dst);

            while (length > 0)
            {
                /* write the data directly to the output buffer */
                dst.write(bytes,  offset, length);
                bits += (8 * length);
                bytes_left -= length;
                offset += length;

                if (!has_more)
                    break;

                // After a full fragment, a new determinant is written for the octets still left.
                // For example, with 20000 octets and a 16384-octet fragment, the second
                // determinant carries 3616.
                bits += c.encodeLengthDeterminant(bytes_left, dst);
                has_more = c.moreFragments();

                length = (has_more) ? c.fragmentLength() : bytes_left;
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
        OctetString s;
        byte[] oldbuff, newbuff = null;
        int offset = 0;
        int vbounds;
        boolean typeIsExtensible;
        boolean valueIsInExtension = false;
        boolean has_more;
        boolean lbounded = false;
        boolean ubounded = false;
        int lbound = 0;
        int ubound = 0;
        boolean do_align = true;
        VectorInfo vi;
        Bounds bounds;
        
            
        try{
            s = (OctetString)d;
            vi = (VectorInfo)info;
                    
            typeIsExtensible = typeIsExtensible(vi);
            if (typeIsExtensible)
                valueIsInExtension = src.readBit();
            
            if (valueIsInExtension)
            {
                // The extension size is read with -1 in the argument that later calls fill with
                // the previous fragment length, the same as an unbounded root size.
                vbounds = c.decodeLengthDeterminant(src, -1);
            }
            else if (vi.isBounded())
            {
                bounds = vi.getBounds();
                if (lbounded = bounds.hasLowerBound())
                    lbound = (int)bounds.getLowerBound();

                if (ubounded = bounds.hasUpperBound())
                    ubound = (int)bounds.getUpperBound();

                // Alignment and length form mirror the encoder, so both sides must keep the same
                // fixed-size rule or they will disagree on padding.
                if ((lbounded) && (ubounded))
                {
                    if (!((ubound == lbound) && (lbound <= 2)))
                        do_align = true;
                    else
                        do_align = false;
                    vbounds = c.decodeLengthDeterminant(src, lbound, ubound);
                }
                else
                    vbounds = c.decodeLengthDeterminant(src, -1);
            }
            else
                vbounds = c.decodeLengthDeterminant(src, -1);

            has_more = c.moreFragments();
            
            if (do_align&&(vbounds > 0)) c.align(src);

            /* a full 64K fragment is read into the coder's input buffer */
            if (vbounds == 65536)
            {
                // When the first fragment is 65536 octets, the coder's own input buffer seeds the
                // read. oldbuff remembers it so the result can be copied out afterwards.
                oldbuff = newbuff = c.getInputBuffer();
            }
            else
                oldbuff = null;
            
            while (vbounds > 0)
            {
                // The upper bound is checked on the running total before each fragment is read, so
                // an oversized value fails without its octets being read. For example, an upper
                // bound of 100 with a first length of 120 throws at once.
                if (ubounded && ((offset + vbounds) > ubound))
            	{
                    /* bounds check on decoded data */
                    throw new DecoderException(ExceptionDescriptor._sizeConstraint,null,"length = " + (offset + vbounds));        
            	}
            
                // The returned array becomes the buffer for the next fragment, and offset counts
                // the octets filled so far.
                newbuff = PerByteArray.readByteArray(src, newbuff, offset, vbounds, c);
                offset += vbounds;
                if (!has_more)
                    break;
                vbounds = c.decodeLengthDeterminant(src, vbounds);
                has_more = c.moreFragments();
            }

            // The lower bound can be judged only once all fragments are in. Extension values skip
            // this check because lbounded stays false.
            if ((lbounded) && (offset < lbound))
            {
                /* bounds check on decoded data */
                throw new DecoderException(ExceptionDescriptor._sizeConstraint,null,"length = " + offset);        
            }

            // The stored array must hold exactly offset octets and must not be the coder's shared
            // buffer, so a larger or shared buffer is copied down. For example, a 100-octet buffer
            // holding 70 octets becomes a new 70-octet array.
            if (newbuff == null)
                newbuff = new byte[0];
            else if ((newbuff == oldbuff) || (newbuff.length > offset))
            {
                byte[] tmpbuff = new byte[offset];
                System.arraycopy(newbuff, 0, tmpbuff, 0, offset);
                newbuff = tmpbuff;
            }
            
            s.setValue(newbuff);
            if (c.tracingEnabled())
                trace(c, newbuff, offset, typeIsExtensible, valueIsInExtension, valueIsInExtension
                      || !lbounded || !ubounded || lbound != ubound || ubound >= PerCoder.c64K);
        }
        catch(Exception ex){
            throw DecoderException.wrapException(ex);
        }
        
        return d;
    }//decode()

    /**
     * Traces the length of the octets of a value (not encoded for a fixed size) and the octets.
     */
    private static void trace(PerCoder c, byte[] octets, int count, boolean extensible,
                              boolean extension, boolean lengthEncoded)
    {
        c.trace(new PerTracePrimitive(8 * count, 0, extensible, extension, lengthEncoded));
        c.trace(new PerTraceContents(Debug.debugOctets(octets, 0, count, c.traceLimit())));
    }

    /**
     * Shared instance returned by getInstance.
     */
    static PerCoderPrimitive c_primitive = new PerOctetString();
    
}//PerOctetString
