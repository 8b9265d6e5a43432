/*
 * Encodes and decodes an INTEGER value under packed encoding rules, choosing the whole-number form
 * from the bounds and extensibility in IntegerInfo. An extensible type first gets one bit telling
 * whether the value lies outside the root. The constrained form is used only for a root value when
 * both bounds are present. Otherwise a lower bound alone selects the semi-constrained form, and
 * anything else uses the unconstrained form. One shared instance, kept in c_primitive, serves
 * every call, and each direction traces its result when tracing is on.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.INTEGER;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.Bounds;
import com.obvivia.metadata.IntegerInfo;
import com.obvivia.metadata.TypeInfo;
import com.obvivia.util.ExceptionDescriptor;

final class PerInteger extends PerCoderPrimitive
{

    PerInteger()
    {
    }//PerInteger()

    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }//getInstance()

    
    int encode(PerCoder c, AbstractData data, TypeInfo info, OutputBitStream dst) throws EncoderException
    {
        int bits = 0;
        long longval;
        IntegerInfo i;
        boolean bounded;
        boolean extensible;
        boolean semibounded;
        boolean in_extension;
        Bounds bounds = null;

        i = (IntegerInfo)info;
        longval = ((INTEGER)data).longValue();
        bounded = i.isBounded();
        extensible = i.isExtensible();
        in_extension = false;
        // For a bounded extensible type, the value is in the extension when the bounds do not
        // contain it. An unbounded extensible type leaves in_extension false and always marks the
        // root.
        if (extensible && bounded)
        	in_extension = !isInExtensionRoot(longval, i);

        if (bounded)
            bounds = i.getBounds();

        // Only a non-extensible bounded type rejects an out-of-range value, and it does so before
        // any bit is written; an extensible type sends such a value in the extension instead.
        if (!extensible && bounded)
        {
            if (((bounds.hasLowerBound()) && (longval < bounds.getLowerBound())) ||
                ((bounds.hasUpperBound()) && (longval > bounds.getUpperBound())))
                throw new EncoderException(ExceptionDescriptor._valueRange,null,
                                                 longval);
        }
        try{
            if (extensible)
            {
                dst.writeBit(in_extension);
                bits++;
            }
            
            // A missing bound or an extension value rules out the constrained form. For example, a
            // root value of 300 with a lower bound of 0 and no upper bound takes the
            // semi-constrained form, offset from 0.
            if (in_extension || !bounded || !bounds.hasLowerBound() || !bounds.hasUpperBound())
            {
                semibounded = (!in_extension && bounded && bounds.hasLowerBound());
                if (semibounded)
                    bits += c.encodeSemiconstrainedWholeNumber(longval, bounds.getLowerBound(), dst);
                else
                    bits += c.encodeUnconstrainedWholeNumber(longval, dst);
            }
            else
                bits += c.encodeConstrainedWholeNumber(longval, 
                                                        bounds.getLowerBound(), 
                                                        bounds.getUpperBound(), 
                                                        dst);
            if (c.tracingEnabled())
                trace(c, longval, extensible, in_extension);
        } 
        catch(Exception ex){
            throw EncoderException.wrapException(ex);
        }
        
        // The count is the extension bit, if any, plus the bits reported by the chosen
        // whole-number encoder.
        return bits;
    }//encode()

    
    /**
     * Tests root membership through the bounds' contains method with its flag set to true; encode
     * calls this only for bounded types.
     */
    final boolean isInExtensionRoot(long longval, IntegerInfo i)
    {
    	boolean rc = false;
    	rc = i.getBounds().contains(longval, true);
    	return rc;
    }
    
    AbstractData decode(PerCoder c, InputBitStream src, 
                        AbstractData d, 
                        TypeInfo info) throws DecoderException
    {
        boolean bounded;
        boolean extensible;
        boolean semibounded;
        boolean in_extension;
        INTEGER inval;
        IntegerInfo i = null;
        long longval = 0L;
        Bounds bounds = null;
        
        inval = (INTEGER)d;
        i = (IntegerInfo)info;
        bounded = i.isBounded();
        // in_extension starts as extensible only to be overwritten by the bit read below. For a
        // non-extensible type it stays false, so the root forms are chosen.
        in_extension = extensible = i.isExtensible();


        try{
            if (bounded) bounds = i.getBounds();
            if (extensible)
                in_extension = src.readBit();        

            // Mirrors the encoder's choice of form, so both sides must keep the same conditions or
            // they will disagree on the bit layout.
            if (in_extension || !bounded || !bounds.hasLowerBound() || !bounds.hasUpperBound())
            {
                semibounded = (!in_extension && bounded && bounds.hasLowerBound());
                if (semibounded)
                    longval = c.decodeSemiConstrainedWholeNumber(src, bounds.getLowerBound());
                else
                    longval = c.decodeUnconstrainedWholeNumber(src);
            }
            else
               longval = c.decodeConstrainedWholeNumber(src, 
                                                         bounds.getLowerBound(),
                                                         bounds.getUpperBound());

            // The range check runs after decoding, so an out-of-range value has already consumed
            // its bits when the error is raised. Extensible types skip this check.
            if (!extensible && bounded)
            {
                if (((bounds.hasLowerBound()) && (longval < bounds.getLowerBound())) ||
                    ((bounds.hasUpperBound()) && (longval > bounds.getUpperBound())))
                    throw new DecoderException(ExceptionDescriptor._valueRange,null,longval);
            }
            
            inval.setValue(longval);
            if (c.tracingEnabled())
                trace(c, longval, extensible, in_extension);
        }
        catch(Exception ex){
            throw DecoderException.wrapException(ex);
        }
                
        return d;
    }//decode()

    /**
     * Traces the width of the number just coded (and whether a length preceded it) and the value.
     */
    private static void trace(PerCoder c, long value, boolean extensible, boolean extension)
    {
        c.trace(new PerTracePrimitive(c.numberWidth(), 0, extensible, extension,
                                      c.numberLengthEncoded()));
        c.trace(new PerTraceContents(value));
    }

    /**
     * Shared instance returned by getInstance. The class keeps no per-call fields, so one object
     * can serve every call.
     */
    static PerCoderPrimitive c_primitive = new PerInteger();
}//PerInteger
