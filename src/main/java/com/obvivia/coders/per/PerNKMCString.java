/*
 * Encodes and decodes a string of 16-bit characters as one octet per character, split into
 * fragments by the coder's length determinants. Each pass writes or reads a determinant, then asks
 * the coder whether more fragments follow and how long the current one is, and moves that many
 * characters. That order matters because moreFragments and fragmentLength report state left in the
 * coder by the last determinant call. Decoding grows a char array across fragments and stores it
 * into the caller's value.
 */
package com.obvivia.coders.per;

import com.obvivia.asn1.AbstractData;
import com.obvivia.asn1.AbstractString16;
import com.obvivia.coders.Debug;
import com.obvivia.coders.DecoderException;
import com.obvivia.coders.EncoderException;
import com.obvivia.metadata.TypeInfo;

final class PerNKMCString extends PerCoderPrimitive
{
    PerNKMCString()
    {
    }//PerNKMCString()
    
    
    static PerCoderPrimitive getInstance()
    {
        return c_primitive;
    }//getInstance()
    
    
    int encode(PerCoder c, AbstractData d, TypeInfo info, OutputBitStream dst) throws EncoderException
    {
        int bits = 0;
        boolean more_fragments = true;
        AbstractString16 d1;
        int start_pos = 0;
        int nbits;
        int i;
        int data_left;
        
        try{
        
            d1 = (AbstractString16)d;
            data_left = d1.getSize();
            
            while (more_fragments)
            {
                bits += c.encodeLengthDeterminant(data_left, dst);
                more_fragments = c.moreFragments();
                // While fragments remain, only fragmentLength characters go out and the rest wait
                // for the next determinant; the final pass writes everything left.
                nbits = (more_fragments) ? c.fragmentLength() : data_left;
                // one octet per character
                for (i = 0; i < nbits; i++)
                    dst.write((int)d1.getChar(start_pos + i));
                data_left -= nbits;
                start_pos += nbits;
                // Adds eight bits per character to the determinant bits; for example, a
                // five-character fragment adds 40.
                bits += (8 * nbits);
            }
            if (c.tracingEnabled())
                trace(c, d1);
        }
        catch(Exception ex){
            throw EncoderException.wrapException(ex);
        }
        
        return bits;

    }//encode()        
    
    
    AbstractData decode(PerCoder c, InputBitStream src, AbstractData d, TypeInfo info) throws DecoderException
    {
        boolean more_fragments = true;
        AbstractString16 d1;
        int size = -1;
        char[] contents = null;
        int l, nbits, i;
        
        try{

            d1 = (AbstractString16)d;
            l = 0;
            while (more_fragments)
            {
                // The first call passes -1, and each later call passes the length of the previous
                // fragment.
                nbits = c.decodeLengthDeterminant(src, size);
                size = nbits;
                more_fragments = c.moreFragments();
                // Grows the buffer so the l characters already read are kept and nbits more fit.
                contents = resizeContents(contents, l, nbits);
                for (i = 0; i < nbits; i++)
                {
                    contents[l + i] = (char)src.read();
                }
                l += nbits;            
            }
            
            if (contents == null)
                contents = new char[0];
    
            d1.setValue(contents);
            if (c.tracingEnabled())
                trace(c, d1);
        }
        catch(Exception ex){
            throw DecoderException.wrapException(ex);
        }
                
        return d;
    }//decode()        


    /**
     * Traces the length of the value, one octet a character, and its characters (those its UTF-8
     * octets encode, for a UTF8String).
     */
    private static void trace(PerCoder c, AbstractString16 d1)
    {
        c.trace(new PerTracePrimitive(8L * d1.getSize(), 0, false, false, true));
        c.trace(new PerTraceContents(Debug.debugString(d1, c.traceLimit())));
    }//trace()


    /**
     * Returns an array holding at least current_size + size chars, reusing contents when it is
     * already large enough. Otherwise it allocates exactly that size and copies the first
     * current_size chars; for example, a 10-char array holding 10 chars with 6 more needed becomes
     * a new 16-char array.
     */
    private final char[] resizeContents(char[] contents, int current_size, int size)
    {
        int needed_size;
        char[] array;

        needed_size = current_size + size;

        if ((contents == null) || (needed_size > contents.length))
        {
            array = new char[needed_size];

            if (current_size > 0)
            {
                if (contents != null)
                    System.arraycopy(contents, 0, array, 0, current_size);
            }

            contents = array;
        }

        return contents;
    }//resizeContents()
    
    
    /**
     * Shared instance returned by getInstance; the class keeps no per-call fields.
     */
    static PerCoderPrimitive c_primitive = new PerNKMCString();
    
}//PerNKMCString
